package com.galdarix.uhome.usdk.base.hiwifi;

/**
 * A device the router found: its MAC and soft-AP SSID.
 */
public class HiWifiDeviceInfo {

    private String mac;
    private String ssid;

    public String getMac() {
        return mac;
    }

    public String getSsid() {
        return ssid;
    }

    public HiWifiDeviceInfo(String mac, String ssid) {
        this.mac = mac;
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "HiWifiDeviceInfo{mac=" + mac + ", ssid=" + ssid + '}';
    }
}
