/*
 * Immutable holder for a device's configured router. SSID, BSSID and password are set once in the
 * constructor and can only be read back afterwards. No field is validated, so any of them may be
 * null.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备当前配置的路由器信息。
 */
public class UpConfigRouterInfo {

    private final String ssid;
    private final String bssid;
    private final String password;

    public UpConfigRouterInfo(String ssid, String bssid, String password) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }
}
