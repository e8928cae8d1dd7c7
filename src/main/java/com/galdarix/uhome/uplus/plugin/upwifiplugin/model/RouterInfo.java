/*
 * A plain holder of one router's details. Every field is set through its setter and read back
 * through its getter with no checks or conversions, so the code that fills it decides each value's
 * form. Numbers such as rssi and signalLevel stay 0 and the flags stay false until set, while
 * frequency, the channel values and the timestamp are kept as text. toString prints only the main
 * fields, for logs.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

/**
 * A Wi-Fi router as a scan or the current connection shows it (or the cellular network, whose
 * generation is its type and ssid).
 */
public class RouterInfo {
    private String type;
    private String ssid;
    private String bssid;
    /**
     * rssi and signalLevel are stored separately; neither is derived from the other here.
     */
    private int rssi;
    private int signalLevel;
    /**
     * True when the most recent scan also listed this router; stays false until a caller sets it.
     */
    private boolean latestScanContainsCurrent;
    private boolean is5G;
    private boolean needPassWord;
    /**
     * Null until set.
     */
    private Security security;
    /**
     * Kept as text, so any unit or format comes from whoever sets it.
     */
    private String frequency;
    private String capabilities;
    private String centerFreq0;
    private String centerFreq1;
    private String channelWidth;
    /**
     * Also text; nothing here parses or compares it.
     */
    private String timestamp;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public boolean isLatestScanContainsCurrent() {
        return latestScanContainsCurrent;
    }

    public void setLatestScanContainsCurrent(boolean latestScanContainsCurrent) {
        this.latestScanContainsCurrent = latestScanContainsCurrent;
    }

    public boolean isIs5G() {
        return is5G;
    }

    public void setIs5G(boolean is5G) {
        this.is5G = is5G;
    }

    public boolean isNeedPassWord() {
        return needPassWord;
    }

    public void setNeedPassWord(boolean needPassWord) {
        this.needPassWord = needPassWord;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getCenterFreq0() {
        return centerFreq0;
    }

    public void setCenterFreq0(String centerFreq0) {
        this.centerFreq0 = centerFreq0;
    }

    public String getCenterFreq1() {
        return centerFreq1;
    }

    public void setCenterFreq1(String centerFreq1) {
        this.centerFreq1 = centerFreq1;
    }

    public String getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(String channelWidth) {
        this.channelWidth = channelWidth;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Leaves out signal level, the flags and the channel details; security is printed through
        // its own toString, or as null.
        return "RouterInfo{type=" + type + ", ssid=" + ssid + ", bssid=" + bssid + ", rssi=" + rssi + ", security=" + security + ", frequency=" + frequency + "}";
    }
}
