/*
 * Describes one Wi-Fi access point by SSID and BSSID, with an optional device id and signal level.
 * fromDeviceInfo builds one from a configurable-device record. getCorrectedBssid derives a
 * normalized BSSID that agrees with the device suffix carried in the SSID.
 */
package device;

import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;

import java.util.Objects;

import softap.parse.DeviceIdUtils;

public class WifiApInfo {
    public String ssid;
    public String bssid;
    public String devId;
    public int apLevel;

    public WifiApInfo(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getCorrectedBssid() {
        String bssid = NetUtil.correctBSSID(this.bssid);
        String suffix = DeviceIdUtils.extractDeviceSuffix(this.ssid);
        // The suffix overwrites the last four characters only when it is present and the
        // normalized BSSID does not already end with it; otherwise the normalized value is
        // returned unchanged.
        if (StringUtil.isNotBlank(suffix) && !bssid.endsWith(suffix)) {
            bssid = DeviceIdUtils.replaceLast4Chars(bssid, suffix);
        }
        return bssid;
    }

    public int getApLevel() {
        return apLevel;
    }

    public boolean isValidSsid() {
        return DeviceIdUtils.isValidName(ssid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets subclasses compare equal. Only ssid and bssid count, so devId and
        // apLevel never affect equality or hashCode.
        if (!(o instanceof WifiApInfo)) {
            return false;
        }
        WifiApInfo that = (WifiApInfo) o;
        return Objects.equals(ssid, that.ssid) && Objects.equals(bssid, that.bssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssid, bssid);
    }

    @Override
    public String toString() {
        return "{" +
                "SSID='" + ssid + '\'' +
                ", BSSID='" + bssid + '\'' +
                '}';
    }

    public static WifiApInfo fromDeviceInfo(ConfigurableDeviceInfo deviceInfo) {
        // The device's hot spot name becomes the SSID.
        WifiApInfo wifiApInfo = new WifiApInfo(deviceInfo.getHotSpotName(), deviceInfo.getBssid());
        wifiApInfo.devId = deviceInfo.getDevId();
        wifiApInfo.apLevel = deviceInfo.getApLevel();
        return wifiApInfo;
    }

    public void setApLevel(int level) {
        this.apLevel = level;
    }
}
