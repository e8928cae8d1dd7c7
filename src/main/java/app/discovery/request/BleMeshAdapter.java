/*
 * Adapts a BLE mesh UUID record for "BLE-MB" discovery and copies its identifiers onto
 * configurable-device info. Main and minor types are derived by parsing its type id with SDKUtils.
 */
package app.discovery.request;

import android.text.TextUtils;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.search.service.entity.MeshDeviceUUIDInfo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.scanner.DeviceEntry2;

public class BleMeshAdapter extends DeviceEntry2<MeshDeviceUUIDInfo> {
    public BleMeshAdapter(MeshDeviceUUIDInfo target) {
        super(target);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo find = new FindRequestVo();
        find.setDiscoverMethod("BLE-MB");
        find.setNetType("Ble");//示例：Wifi 或Ble或ZigBee
        // Only the MAC is normalized; the short product code is copied as is.
        find.setNetAddr(normalizeId(target.getMac()));//设备在网络的物理地址 设备的mac
        find.setShortProductCode(target.getProductCode());
        return find;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo deviceInfo) {
        ConfigurableDeviceInfo info = deviceInfo.getConfigurableInfo();
        info.setName(target.getName());
        info.setBleDevId(target.getAddress());
        info.setDevId(target.getDeviceId());
        info.setCompanyId(target.getCompanyId());
        info.setConfigTypeCode(32);
        info.setAllConfigTypes(32);
        // Silence 0 gives config status 1; any other value gives 2.
        info.setConfigStatus(target.getSilence() == 0 ? 1 : 2);
        info.setDevUuid(target.getDevUuid());
        info.setUplusId(target.getTypeId());
        SDKUtils.DeviceTypeInfo type = SDKUtils.parseDeviceTypeAndSpecialId(target.getTypeId());
        // If the type id cannot be parsed, the type fields keep their earlier values.
        if (type != null) {
            info.setTypeMain(type.getMainType());
            info.setTypeMinor(type.getMiddleType());
        }
    }

    @Override
    public String computeKey() {
        String mac = target.getMac();
        String address = target.getAddress();

        String key = null;
        // The MAC is preferred. Without one, the key is the device id, and only when the address
        // is non-empty, even though it is the address that gets checked. Otherwise the key is
        // null.
        if (TextUtils.isEmpty(mac)) {
            if (!TextUtils.isEmpty(address)) {
                key = target.getDeviceId();
            }
        } else {
            key = mac;
        }
        return key;
    }
}
