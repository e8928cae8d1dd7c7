package com.galdarix.uhome.uplus.plugin.upnetworkplugin.model;

/**
 * The current network as the plugin reports it: type "wifi", "cell", "ethernet", "unknown" or
 * "none", the phone's IP address, the cellular generation ("2G" … "5G") for "cell", and the Wi-Fi
 * MAC (BSSID) and SSID for "wifi".
 */
public class UpNetworkInfo {
    private String type;
    private String ip;
    private String cellType;
    private String mac;
    private String ssid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
