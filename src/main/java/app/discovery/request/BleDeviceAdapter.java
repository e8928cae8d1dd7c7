/*
 * Wraps one BLE advertisement record so discovery code can turn it into a server find request,
 * copy its fields onto a configurable-device info object, and derive a lookup key. In both
 * buildFindRequest and onDeviceInfoUpdated, the accessoryWifi flag and the protocol version parsed
 * by SDKUtils.convert2Int decide which fields are filled. resolveDeviceKey supplies the ext field
 * for protocol versions 5 and 6 when accessoryWifi is 1.
 */
package app.discovery.request;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.scanner.DeviceEntry2;
import device.BleDeviceAddInfo;

public class BleDeviceAdapter extends DeviceEntry2<BleDeviceAddInfo> {

    public BleDeviceAdapter(BleDeviceAddInfo target) {
        super(target);
        // The constructor reads target directly, so it needs a non-null record even though
        // buildFindRequest checks target for null.
        configurable = target.getConfigurable();
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo find = new FindRequestVo();

        int accessoryWifi = target.getAccessoryWifi();
        // Only 0 gives "BLE-PB"; every other value, not just 1, gives "BLE-GB".
        find.setDiscoverMethod(accessoryWifi == 0 ? "BLE-PB" : "BLE-GB");

        String wifiMac = target.getWifiMac();
        String bleMac = target.getBleMac();
        String devId = target.getDevId();
        String deviceId = "";
        // The Wi-Fi MAC wins over the BLE MAC. Only the BLE MAC goes through normalizeId; the
        // Wi-Fi MAC is sent as is. If both are empty, net type and address stay unset and deviceId
        // stays "".
        if (!TextUtils.isEmpty(wifiMac)) {
            find.setNetType("Wifi");//示例：Wifi 或Ble或ZigBee
            deviceId = wifiMac;
            find.setNetAddr(target.getWifiMac());//设备在网络的物理地址 设备的mac
        } else if (!TextUtils.isEmpty(bleMac)) {
            find.setNetType("Ble");//示例：Wifi 或Ble或ZigBee
            find.setNetAddr(normalizeId(bleMac));
            deviceId = bleMac;
        }
        // A non-empty devId overrides the MAC-derived id. For example, an empty devId with wifiMac
        // "A1" sends "A1". This order differs from computeKey, which puts the Wi-Fi MAC first.
        find.setDeviceId(TextUtils.isEmpty(devId) ? deviceId : devId);

        find.setName(target.getName());//名字
        int ver = SDKUtils.convert2Int(target.getProtocolVer());
        // The ext field depends on the version. Version 1 always gets "2". Versions 2 and 4 get
        // the config version, and 5 and 6 get resolveDeviceKey, in both cases only when
        // accessoryWifi is 1. Any other version leaves the field unset.
        switch (ver) {
            case 1: find.setExtField("2"); break;
            case 2:
            case 4: if (accessoryWifi == 1) find.setExtField(target.getConfigVersion()); break;
            case 5:
            case 6: if (accessoryWifi == 1) find.setExtField(resolveDeviceKey());
        }
        // The short product code goes out for any version when accessoryWifi is 0, but with
        // accessoryWifi 1 only for versions 5 and 6.
        if (accessoryWifi == 0 ||
                (ver == 5 || ver == 6) && accessoryWifi == 1) {
            find.setShortProductCode(target.getShortProductId());
        }
        find.setProductCode(target.getProductCode());
        // mainMinor is sent only for versions 1, 2 and 4 with accessoryWifi 1, the same cases that
        // get the config version or the fixed "2" above.
        if ((ver == 1 || ver == 2 || ver == 4)
                && accessoryWifi == 1) {
            find.setMainMinor(target.getTypeMain() + target.getTypeMinor() + "");
        }
        return find;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo deviceInfo) {
        ConfigurableDeviceInfo info = deviceInfo.getConfigurableInfo();
        String devId = target.getDevId();
        // devId falls back to the Wi-Fi MAC here. Name and product code below are filled only when
        // info has none, so values already present are kept.
        info.setDevId(TextUtils.isEmpty(devId) ? target.getWifiMac() : devId);
        info.setWifiMac(target.getWifiMac());
        info.setBleMac(target.getBleMac());
        info.setBleDevId(target.getBleDevId());
        info.setRssi(target.getRssi());
        if (TextUtils.isEmpty(info.getName())) {
            info.setName(target.getName());
        }
        info.setProtocolVers(target.getProtocolVer());
        info.setDevRole(target.getDevRole());

        info.setTypeMain(DeviceType.getInstance(target.getTypeMain()));
        info.setTypeMinor(target.getTypeMinor());
        if (TextUtils.isEmpty(info.getProductCode())) {
            info.setProductCode(target.getProductCode());
        }
        info.setConfigurable(target.getConfigurable());
        // 设备可控和可配置
        int controllable = target.getControllable();
        // controlState stays NONE and is used at the end only when the phone is not authorized.
        DeviceControlState controlState = DeviceControlState.NONE;
        // The last match wins: controllable 1 gives 3, else trigger-configurable 1 gives 2, else
        // configurable 1 gives 1, else 0. For example, configurable 1, trigger 1 and controllable
        // 0 give 2.
        int configStatus = target.getConfigurable() == 1 ? 1 : 0;
        configStatus = target.getTriggerConfigurable() == 1 ? 2 : configStatus;
        configStatus = controllable == 1 ? 3 : configStatus;
        info.setConfigStatus(configStatus);
        info.setSelfBound(target.getSelfBind() == 1);
        info.setIsNeedAuth(target.getNeedAuth());
        info.setProtocol(ProtocolType.getInstance(target.getProtocol()));
        info.setSecurityVersion(target.getSafeVers());
        info.setSearchChannel(1);
        int verInt = SDKUtils.convert2Int(target.getProtocolVer());
        // A hotspot name is derived only when info has none and accessoryWifi is 1. Versions other
        // than 1, 2 and 5 get "".
        if (TextUtils.isEmpty(info.getHotSpotName()) && target.getAccessoryWifi() == 1) {
            String name = target.getName();
            if (verInt == 1) {
                info.setHotSpotName(name);
            } else if (verInt == 2) {
                String temp = target.getConfigVersion();
                // A blank config version adds no suffix. For example, name "AC" with config
                // version "3" gives "AC-3", and with a blank one gives "AC".
                temp = StringUtil.isNotBlank(temp) ? ("-" + temp) : "";
                info.setHotSpotName(name + temp);
            } else if (verInt == 5) {
                info.setHotSpotName(buildKey(target));
            } else {
                info.setHotSpotName("");
            }
        }
        if (!(verInt == 6 && "psk0".equals(target.getSafeVers())
                && target.getAccessoryWifi() == 0) && TextUtils.isEmpty(info.getDevId())) {
            String wifiMac = target.getWifiMac();
            info.setDevId(TextUtils.isEmpty(wifiMac) ? target.getBleMac() : wifiMac);
        }
        info.setMachineID(target.getBleMac());
        // Only 0 maps to config type 2; any other value maps to 1.
        if (target.getAccessoryWifi() == 0) {//配置模式
            info.setConfigTypeCode(2);
        } else {
            info.setConfigTypeCode(1);
        }
        info.setProtoVer(target.getExtProtoVer());
        info.setKeyVer(target.getExtDevKeyVer());

        String hwPlatform = target.getExtHwPlatform();
        String hwVer = target.getExtHwVer();
        info.setHwPlatform(hwPlatform);
        info.setHwVer(hwVer);

        // swShortID is set only when both parts are non-empty; otherwise info keeps its previous
        // value.
        if (!TextUtils.isEmpty(hwPlatform) && !TextUtils.isEmpty(hwVer)) {
            info.setSwShortID(hwPlatform + hwVer);
        }
        info.setModelShortID(target.getShortProductId());
        QCDeviceInfo qcDeviceInfo = deviceInfo.getQCDeviceInfo();
        // An authorized phone gets the state QCDeviceController derives from the QC info;
        // otherwise the state is NONE.
        qcDeviceInfo.setControlState(qcDeviceInfo.isPhoneAuthorized()
                ? QCDeviceController.toControllable(qcDeviceInfo) : controlState
        );
    }

    @Override
    public String computeKey() {
        String wifiMac = target.getWifiMac();
        String devId = target.getDevId();
        String bleMac = target.getBleMac();
        String key;
        // Precedence is Wi-Fi MAC, then devId, then BLE MAC. When all three are empty the key is
        // null and a debug line is logged.
        if (TextUtils.isEmpty(wifiMac)) {
            if (!TextUtils.isEmpty(devId)) {
                key = devId;
            } else if (!TextUtils.isEmpty(bleMac)) {
                key = bleMac;
            } else {
                uSDKLogger.d("of BLE with empty key!");
                return null;
            }
        } else {
            key = wifiMac;
        }
        return key;
    }

    @Override
    public int getRank() {
        // The needAuth value is returned as the rank unchanged.
        return target.getNeedAuth();
    }

    @Override
    public boolean isReusable() {
        // Only a record with accessoryWifi 1 and controllable 1 is reusable.
        return target.getAccessoryWifi() == 1 && target.getControllable() == 1;
    }

    /**
     * Returns the record's own ext field when present. Otherwise it returns the concatenation of
     * protocol version, config version, key version, hardware platform and hardware version, but
     * only when the first four are non-empty (the hardware version is not checked). It returns ""
     * for a null target or when either rule fails, and never returns null.
     */
    public final String resolveDeviceKey() {
        if (target == null) {
            return "";
        }
        String key = target.getExtField();
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        if (!TextUtils.isEmpty(target.getExtProtoVer()) && !TextUtils.isEmpty(target.getConfigVersion())
                && !TextUtils.isEmpty(target.getExtDevKeyVer()) && !TextUtils.isEmpty(target.getExtHwPlatform())) {
            return target.getExtProtoVer()
                    + target.getConfigVersion()
                    + target.getExtDevKeyVer()
                    + target.getExtHwPlatform()
                    + target.getExtHwVer();
        }
        return "";
    }
}
