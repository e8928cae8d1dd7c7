/*
 * Mutable bean that adds a password, a frequency band and a security type to NetworkBaseInfo; each
 * field stays null until its setter runs. DefaultWifiUtilProvider hands it to UpWifiPluginManager
 * to connect.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.model;

public class WiFiInfo extends NetworkBaseInfo {
    private String password;
    private Frequency frequency;
    private Security security;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public Security getSecurity() {
        return security;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }
}
