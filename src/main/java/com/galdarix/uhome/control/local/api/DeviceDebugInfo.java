/*
 * Mutable holder for a device's debug settings: a DNS switch, a DNS address and a log-enable
 * value. The switch and log values are plain ints with no range check, so any int the caller sets
 * is kept and printed unchanged.
 */
package com.galdarix.uhome.control.local.api;

/**
 * 设备调试信息
 */
public class DeviceDebugInfo {

    public int dnsSwitch;

    public String dnsIp;

    public int logEnable;

    public String getDnsIp() {
        return dnsIp;
    }

    public int getDnsSwitch() {
        return dnsSwitch;
    }

    public int getLogEnable() {
        return logEnable;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public void setDnsSwitch(int dnsSwitch) {
        this.dnsSwitch = dnsSwitch;
    }

    public void setLogEnable(int logEnable) {
        this.logEnable = logEnable;
    }

    @Override
    public String toString() {
        // dnsIp is printed without quotes, so a null address appears as dnsIp=null.
        return "DeviceDebugInfo{" +
                "dnsSwitch=" + dnsSwitch +
                ", dnsIp=" + dnsIp +
                ", logEnable=" + logEnable +
                '}';
    }
}
