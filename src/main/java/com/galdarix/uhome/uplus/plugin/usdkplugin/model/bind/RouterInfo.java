package com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind;

/**
 * The home Wi-Fi a device is to join, as the bind calls pass it in JSON.
 */
public class RouterInfo {

    private String ssid;
    private String bssid;
    private String password;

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
