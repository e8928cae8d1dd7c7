/*
 * Holds deviceId and typeId, each read from the JSON key of the same name. Unlike the response
 * classes it extends nothing and has no retCode or retInfo.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Device id and type id behind a Nahui QR code.
 */
public class NahuiDevInfo {

    @JSONField(name = "deviceId")
    private String deviceId;
    @JSONField(name = "typeId")
    private String typeId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public String toString() {
        // Either field prints as null when it was never set.
        return "NahuiDevInfo{deviceId=" + deviceId + ", typeId=" + typeId + '}';
    }
}
