/*
 * Adapts a scanned Wi-Fi access point to "WIFI-AP" discovery. It sends the normalized BSSID and
 * SSID. It fills hotspot name, MAC, devId and name on device info, and keys the entry by the
 * corrected BSSID only when the SSID is valid.
 */
package app.discovery.request;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.sumhttp.bean.vo.FindRequestVo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;

import app.scanner.DeviceEntry2;
import device.WifiApInfo;

public class WifiApAdapter extends DeviceEntry2<WifiApInfo> {
    public WifiApAdapter(WifiApInfo target) {
        super(target);
    }

    @Override
    public FindRequestVo buildFindRequest() {
        if (target == null) {
            return null;
        }
        FindRequestVo find = new FindRequestVo();
        find.setDiscoverMethod("WIFI-AP");
        find.setNetType("Wifi");//示例：Wifi 或Ble或ZigBee
        find.setNetAddr(normalizeId(target.bssid));//设备在网络的物理地址 设备的mac
        find.setSsid(target.ssid);
        return find;
    }

    @Override
    public void onDeviceInfoUpdated(UHomeDeviceInfo deviceInfo) {
        ConfigurableDeviceInfo info = deviceInfo.getConfigurableInfo();
        info.setHotSpotName(target.ssid);
        // Wi-Fi MAC, devId and name are filled from the scan only when info has none.
        if (TextUtils.isEmpty(info.getWifiMac())) {
            info.setWifiMac(target.devId);
        }
        if (TextUtils.isEmpty(info.getDevId())) {
            info.setDevId(target.devId);
        }
        if (TextUtils.isEmpty(info.getName())) {
            info.setName(target.ssid);
        }
        // devId is then set from the inherited getKey(), replacing whatever the empty check above
        // left.
        info.setDevId(getKey());
        info.setConfigTypeCode(8);
        info.setConfigStatus(1);
    }

    @Override
    public String computeKey() {
        // An SSID that fails isValidSsid gives a null key with a debug log.
        if (!target.isValidSsid()) {
            uSDKLogger.d("of SoftAp with <%s> no the target WiFi!", target.ssid);
            return null;
        }
        return target.getCorrectedBssid();
    }
}
