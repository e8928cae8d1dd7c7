package com.galdarix.uhome.uplus.upscan.data.domain;

/**
 * Body of the model lookup of a scanned code: the device model the code holds.
 */
public class FetchDeviceModelInfoRequest {
    private String deviceModel;

    public FetchDeviceModelInfoRequest(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
