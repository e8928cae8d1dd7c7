/*
 * Holds three strings parsed from a bind response: a device name, a pid and a df value, each
 * mapped to the JSON key in its annotation, with getters, setters and a toString of all three.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A device's bind result: its name, product id and data format.
 */
public class BindResultDTO {

    @JSONField(name = "deviceName")
    private String deviceName;
    @JSONField(name = "pid")
    private String pid;
    /**
     * Kept as raw text; no format is parsed here.
     */
    @JSONField(name = "df")
    private String df;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }

    @Override
    public String toString() {
        return "BindResultDTO{deviceName=" + deviceName + ", pid=" + pid + ", df=" + df + '}';
    }
}
