/*
 * Carries Wi-Fi settings for device configuration. The six-argument constructor sets the 2.4G
 * SSID, BSSID, password, the source device, bssidChanged and type; the 5G fields,
 * oneKeyAutoConfigWIFI and needSwitchNetwork are set afterwards through setters. toString prints
 * every field.
 */
package com.galdarix.uhome.config.entity;

/**
 * The Wi-Fi settings to configure devices with: device the router info came from, 2.4G and 5G SSID, BSSID and password, whether the BSSID changed, the source type (0 router, 1 device) and whether the router fills the password itself.
 */
public class ConfigRouterInfo {

    /**
     * Set only by the six-argument constructor; the no-argument one leaves it and the other 2.4G
     * fields null.
     */
    private String deviceId;
    private String ssid;
    private String bssid;
    private String password;
    /**
     * Has no getter; it is read back only through toString.
     */
    private boolean bssidChanged;
    /**
     * Also has no getter; the no-argument constructor leaves it 0.
     */
    private int type;
    /**
     * The three 5G fields start null and have setters but no getters.
     */
    private String ssid5G;
    private String bssid5G;
    private String password5G;
    /**
     * The only flag here with both a getter and a setter.
     */
    private boolean oneKeyAutoConfigWIFI;
    /**
     * Set only; no getter reads it in this class.
     */
    private boolean needSwitchNetwork;

    public String getDeviceId() {
        return deviceId;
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

    public void setSsid5G(String ssid5G) {
        this.ssid5G = ssid5G;
    }

    public void setBssid5G(String bssid5G) {
        this.bssid5G = bssid5G;
    }

    public void setPassword5G(String password5G) {
        this.password5G = password5G;
    }

    public boolean isOneKeyAutoConfigWIFI() {
        return oneKeyAutoConfigWIFI;
    }

    public void setOneKeyAutoConfigWIFI(boolean oneKeyAutoConfigWIFI) {
        this.oneKeyAutoConfigWIFI = oneKeyAutoConfigWIFI;
    }

    public void setNeedSwitchNetwork(boolean needSwitchNetwork) {
        this.needSwitchNetwork = needSwitchNetwork;
    }

    /**
     * Every field stays at its default: null strings, false flags, type 0.
     */
    public ConfigRouterInfo() {
    }

    public ConfigRouterInfo(String deviceId, String ssid, String bssid, String password, boolean bssidChanged, int type) {
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.bssid = bssid;
        this.password = password;
        this.bssidChanged = bssidChanged;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ConfigRouterInfo{deviceId=" + deviceId + ", ssid=" + ssid + ", bssid=" + bssid + ", password=" + password + ", bssidChanged=" + bssidChanged + ", type=" + type + ", ssid5G=" + ssid5G + ", bssid5G=" + bssid5G + ", password5G=" + password5G + ", oneKeyAutoConfigWIFI=" + oneKeyAutoConfigWIFI + ", needSwitchNetwork=" + needSwitchNetwork + '}';
    }
}
