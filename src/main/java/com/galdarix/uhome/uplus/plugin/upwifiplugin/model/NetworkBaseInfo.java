package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * A network the phone is on or goes to: its name (SSID, or cellular generation) and MAC (BSSID).
 */
public class NetworkBaseInfo {
    private String name;
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
