/*
 * Plain holder for one network's scan data, filled through setters; only toString does more than
 * return or assign a field.
 */
package com.galdarix.uhome.uplus.bind.domain.wifi;

/**
 * One Wi-Fi network as scanned or as currently joined: name, BSSID, band, signal level and
 * security.
 */
public class FreBssidBean {

    private String ssid;
    private String bssid;
    /**
     * Starts at NONE, so getFrequency is not null unless a caller sets null.
     */
    private Frequency frequency = Frequency.NONE;
    private int level;
    /**
     * No default; null until setSecurity runs, and toString then prints null.
     */
    private Security security;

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

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    @Override
    public String toString() {
        // Prints all five fields in declaration order; null values appear as the text null.
        return "FreBssidBean{ssid='" + ssid + "', bssid='" + bssid + "', frequency=" + frequency
                + ", level=" + level + ", security=" + security + '}';
    }
}
