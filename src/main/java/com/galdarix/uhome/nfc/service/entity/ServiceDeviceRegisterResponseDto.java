/*
 * Holds the result of a device registration as read from JSON: a numeric bind code, a device id, a
 * result ciphertext and a type id, each with a plain getter and setter.
 */
package com.galdarix.uhome.nfc.service.entity;

import com.galdarix.library.json.annotation.JSONField;

public class ServiceDeviceRegisterResponseDto {

    /**
     * This is a primitive long, so a missing key leaves 0 rather than null, and callers cannot
     * tell an absent bindCode from a zero one.
     */
    @JSONField(name = "bindCode")
    private long bindCode;
    @JSONField(name = "deviceId")
    private String deviceId;
    @JSONField(name = "resultCiphertext")
    private String resultCiphertext;
    @JSONField(name = "typeId")
    private String typeId;

    public long getBindCode() {
        return bindCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getResultCiphertext() {
        return resultCiphertext;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setResultCiphertext(String resultCiphertext) {
        this.resultCiphertext = resultCiphertext;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
