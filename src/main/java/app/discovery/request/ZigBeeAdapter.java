/*
 * Adapts a ZigBee slave record to "OTHER" discovery. Its net address is the device id and the key,
 * and it is normalized only inside the find request.
 */
package app.discovery.request;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.json.dto.SlaveInfoDTO;

import app.scanner.DeviceEntry2;

public class ZigBeeAdapter extends DeviceEntry2<SlaveInfoDTO> {
    public ZigBeeAdapter(SlaveInfoDTO target) {
        super(target);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo request = new FindRequestVo();
        request.setDiscoverMethod("OTHER");
        request.setNetType("ZigBee");
        // Only the request copy of the net address is normalized; devId and the key use it raw.
        request.setNetAddr(normalizeId(target.getNetAddr()));
        request.setProductCode(target.getProductCode());
        request.setTypeId(target.getTypeId());
        return request;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo device) {
        ConfigurableDeviceInfo info = device.getConfigurableInfo();
        info.setDevId(target.getNetAddr());
        info.setUplusId(target.getTypeId());
        info.setConfigStatus(1);
        // Config status 1 and config type 512 are fixed for every ZigBee record.
        info.setConfigTypeCode(512);
    }

    @Override
    public String computeKey() {
        return target.getNetAddr();
    }
}
