/*
 * Adapts a device found on the local network to "WIFI-LC" discovery by copying the public fields
 * of its search record. The device id doubles as the key.
 */
package app.discovery.request;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.scanner.DeviceEntry2;
import device.NewDirectSearchDto;

public class LanWifiAdapter extends DeviceEntry2<NewDirectSearchDto> {
    public LanWifiAdapter(NewDirectSearchDto target) {
        super(target);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo find = new FindRequestVo();
        find.setDiscoverMethod("WIFI-LC");
        find.setNetType("Wifi");//示例：Wifi 或Ble或ZigBee
        // Only the Wi-Fi MAC is normalized; devId, binding mode, product code and type id are sent
        // as they are.
        find.setNetAddr(normalizeId(target.wifiMac));//设备在网络的物理地址 设备的mac
        find.setDeviceId(target.devId);
        // The binding mode travels in the generic ext field.
        find.setExtField(target.configureBindingMode);
        find.setProductCode(target.productCode);
        find.setTypeId(target.uplusId);
        return find;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo device) {
        ConfigurableDeviceInfo info = device.getConfigurableInfo();
        // Every field is overwritten unconditionally, so values already on info are replaced, even
        // with null.
        info.setDevId(target.devId);
        info.setName(target.name);
        info.setUplusId(target.uplusId);
        info.setIpV4(target.ipV4);
        info.setPortV4(target.portV4);
        info.setWifiMac(target.wifiMac);
        info.setProductCode(target.productCode);
        info.setVerificationMethod(target.verificationMethod);
        info.setOnLineVersion(target.onLineVersion);
        info.setDevState(target.devState);
        // 16 is used as both the current config type and the whole set of config types.
        int configType = 16;
        info.setConfigTypeCode(configType);
        info.setConfigStatus(1);
        info.setAllConfigTypes(configType);
        SDKUtils.DeviceTypeInfo typeInfo = SDKUtils.parseDeviceTypeAndSpecialId(target.uplusId);
        // A type id that cannot be parsed leaves the main and minor types untouched.
        if (typeInfo != null) {
            info.setTypeMain(typeInfo.getMainType());
            info.setTypeMinor(typeInfo.getMiddleType());
        }
    }

    @Override
    public String computeKey() {
        // The key is the raw devId and may be null.
        return target.devId;
    }
}
