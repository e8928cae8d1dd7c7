/*
 * A model for the device list service reply: retCode and retInfo give the outcome, and payload
 * holds one DeviceCloudAddNotify per device. isSuccess looks only at retCode and ignores payload.
 */
package com.galdarix.uhome.control.cloud.cache.entity;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.json.notify.DeviceCloudAddNotify;

import java.util.List;

/**
 * Reply of the cloud device list service: the user's devices in the form of cloud add notifies.
 */
public class ServiceDeviceResponse {

    @JSONField(name = "retCode")
    private String retCode;

    @JSONField(name = "retInfo")
    private String retInfo;

    /**
     * A reply without the payload key leaves this list null.
     */
    @JSONField(name = "payload")
    private List<DeviceCloudAddNotify> payload;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public List<DeviceCloudAddNotify> getPayload() {
        return payload;
    }

    public void setPayload(List<DeviceCloudAddNotify> payload) {
        this.payload = payload;
    }

    /**
     * True only for the exact string 00000; a null retCode yields false, not an exception, because
     * equals is called on the constant.
     */
    public boolean isSuccess() {
        return "00000".equals(retCode);
    }

    @Override
    public String toString() {
        return "ServiceDeviceResponse{" +
                "retCode='" + retCode + '\'' +
                ", retInfo='" + retInfo + '\'' +
                ", payload=" + payload +
                '}';
    }
}
