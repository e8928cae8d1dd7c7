/*
 * Holds one access point entry: ssid, bssid, signal strength, encryption and channel. Every value
 * is kept as a String exactly as it arrives in JSON, so callers must parse rssi or channel
 * themselves before doing any numeric comparison. toString lists all five values.
 */
package com.galdarix.uhome.control.local.json;

import com.galdarix.library.json.annotation.JSONField;

public class ApInfo {
    @JSONField(name = "ssid")
    private String ssid;

    @JSONField(name = "bssid")
    private String bssid;

    /**
     * Kept as a String rather than a number, so a missing key leaves it null instead of 0.
     */
    @JSONField(name = "rssi")
    private String rssi;

    /**
     * Stored as capabilities but bound to the JSON key "encryption_bits", so the accessor names
     * and the wire name differ.
     */
    @JSONField(name = "encryption_bits")
    private String capabilities;

    @JSONField(name = "channel")
    private String channel;

    public String getBssid() {
        return bssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getChannel() {
        return channel;
    }

    public String getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return "APInfo{" +
                "ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", rssi='" + rssi + '\'' +
                ", capabilities='" + capabilities + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}
