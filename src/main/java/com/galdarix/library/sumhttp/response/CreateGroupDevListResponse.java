/*
 * Reads the "payload" array into a List of PayloadBean, each element holding one deviceId, on top
 * of the CommonResponse envelope.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

/**
 * Devices that can form a group with a given device.
 */
public class CreateGroupDevListResponse extends CommonResponse {

    @JSONField(name = "payload")
    private List<PayloadBean> payload;

    /**
     * Returns the stored list itself without copying it, or null when it was never set.
     */
    public List<PayloadBean> getPayload() {
        return payload;
    }

    public void setPayload(List<PayloadBean> payload) {
        this.payload = payload;
    }

    /**
     * PayloadBean has a public field and a getter, no setter, and does not override toString, so
     * in toString each element appears as its class name and hash code.
     */
    public static class PayloadBean {
        public String deviceId;

        public String getDeviceId() {
            return deviceId;
        }
    }

    @Override
    public String toString() {
        return "CreateGroupDevListResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
