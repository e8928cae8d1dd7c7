/*
 * Adapts an unbound BLE advertisement to "BLE-EB" discovery. The advertised name serves as net
 * address and key, and, depending on the machine-id type, as device id or BLE MAC. The machine id
 * becomes the display name.
 */
package app.discovery.request;

import android.text.TextUtils;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import app.scanner.DeviceEntry2;
import device.BleAdvUnboundInfo;

public class BleEbDeviceAdapter extends DeviceEntry2<BleAdvUnboundInfo> {

    public BleEbDeviceAdapter(BleAdvUnboundInfo target) {
        super(target);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo find = new FindRequestVo();
        find.setDiscoverMethod("BLE-EB");
        find.setNetType("Ble");//示例：Wifi 或Ble或ZigBee
        find.setNetAddr(target.getName());//设备在网络的物理地址 设备的mac
        // The device id is sent only for machine-id type 1; other types send the name just as the
        // net address.
        if (target.getMachineIdType() == 1) {
            find.setDeviceId(target.getName());
        }
        find.setName(target.getMachineId());//名字
        find.setShortProductCode(target.getProductCode());
        return find;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo device) {
        ConfigurableDeviceInfo info = device.getConfigurableInfo();
        info.setCompanyId(target.getCompanyId());
        info.setName(target.getMachineId());
        info.setMachineID(target.getName());
        info.setBleDevId(target.getBleDevIdValue());
        info.setProtocolVers(target.getProtVers());
        info.setProtocol(ProtocolType.getInstance(target.getProtocol()));
        if (TextUtils.isEmpty(info.getProductCode())) {
            info.setProductCode(target.getProductCode());
        }
        // Type 1 makes the name the devId and type 2 makes it the BLE MAC; other types set
        // neither. The check below still fills devId with the name whenever it is empty.
        switch (target.getMachineIdType()) {
            case 1:
                info.setDevId(target.getName());
                break;

            case 2:
                info.setBleMac(target.getName());
                break;
        }
        // Channel 8, config status 1 and config type 64 are fixed for every record of this kind.
        info.setChannel(8);
        info.setConfigStatus(1);
        if (TextUtils.isEmpty(info.getDevId())) {
            info.setDevId(target.getName());
        }
        info.setConfigTypeCode(64);
    }

    @Override
    public String computeKey() {
        // The key is the raw name, so a null name gives a null key.
        return target.getName();
    }
}
