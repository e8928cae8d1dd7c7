/*
 * Holds the device id and the ssid, bssid and password reported for a device's Wi-Fi, as four
 * mutable strings added to BasicResp.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Answer to DeviceGetWifiInfoReq: the Wi-Fi a device is configured for.
 */
public class DeviceGetWifiInfoResp extends BasicResp {

    /**
     * All four fields are strings, so any field that is never set stays null rather than empty.
     */
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "ssid")
    private String ssid;
    @JSONField(name = "bssid")
    private String bssid;
    @JSONField(name = "password")
    private String password;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        // Concatenates all four fields; an object with nothing set prints devId=null, ssid=null,
        // bssid=null, password=null.
        return "DeviceGetWifiInfoResp{devId=" + devId + ", ssid=" + ssid + ", bssid=" + bssid + ", password=" + password + '}';
    }
}
