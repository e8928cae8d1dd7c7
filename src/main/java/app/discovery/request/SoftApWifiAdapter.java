/*
 * Adapts an unconnected soft-AP device to "WIFI-AG" discovery. The device MAC is the net address,
 * the source of devId via SDKUtils.parse2DeviceId, and, once trimmed, the key.
 */
package app.discovery.request;

import android.text.TextUtils;

import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.search.json.notify.UnconnectedDevInfo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.scanner.DeviceEntry2;

public class SoftApWifiAdapter extends DeviceEntry2<UnconnectedDevInfo> {
    public SoftApWifiAdapter(UnconnectedDevInfo target) {
        super(target);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo find = new FindRequestVo();
        find.setDiscoverMethod("WIFI-AG");
        find.setNetType("Wifi");//示例：Wifi 或Ble或ZigBee
        find.setNetAddr(normalizeId(target.getMac()));//设备在网络的物理地址 设备的mac
        find.setSsid(target.getSsid());
        String softApSSID = target.getSoftApSSID();
        // The soft-AP SSID is preferred as the name; the device AP is the fallback.
        find.setName(TextUtils.isEmpty(softApSSID) ? target.getDevAp() : softApSSID);
        int configType = target.getConfigMode();
        String extMode = "";
        // Modes 1 to 9 become their single digit, so 4 gives "4". Zero, negative values and values
        // of 10 or more all fall back to "1".
        if (configType >= 1 && configType <= 9) {
            extMode += configType;
        } else {
            extMode = "1";
        }
        find.setExtField(extMode);
        find.setProductCode(target.getProductCode());
        return find;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo device) {
        String devId = SDKUtils.parse2DeviceId(target.getMac());
        ConfigurableDeviceInfo info = device.getConfigurableInfo();
        info.setDevId(devId);
        info.setWifiMac(target.getMac());
        String ssid = target.getSsid();
        // The SSID falls back to the soft-AP SSID, and the result serves as both hotspot name and
        // display name.
        if (TextUtils.isEmpty(ssid)) {
            ssid = target.getSoftApSSID();
        }
        info.setHotSpotName(ssid);
        info.setName(ssid);
        info.setConfigTypeCode(8);
        int ret = target.getConfigState();
        // States 0 and 2 become 1 and state 3 becomes 2. Any other value passes through unchanged,
        // so 1 stays 1.
        switch (ret) {
            case 2:
            case 0:
                ret = 1;
                break;
            case 3:
                ret = 2;
        }
        info.setConfigStatus(ret);
    }

    @Override
    public String computeKey() {
        String mac = target.getMac();
        // An empty MAC gives a null key; otherwise SDKUtils.trimDeviceId shapes it.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        return SDKUtils.trimDeviceId(mac);
    }
}
