/*
 * Plain holder of a device id and product number. Each field stays null until its setter runs, and
 * each getter returns the last value set.
 */
package com.galdarix.uhome.uplus.bind.protocol.model;

/**
 * The model to record for an already bound device.
 */
public class AdditionalParameter {
    private String deviceId;
    private String prodNo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }
}
