/*
 * Pairs a device's temporary id with its bind code, so each entry of a batch result can be matched
 * to its device.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The bind code of one device of a batch.
 */
public class ServiceBindCodeResultDto {

    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;
    /**
     * A long, matching BindCodeInfo; ServiceBindResultDto keeps its bind code as a String.
     */
    @JSONField(name = "bindCode")
    private long bindCode;

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public long getBindCode() {
        return bindCode;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    @Override
    public String toString() {
        return "ServiceBindCodeResultDto{deviceTmpId=" + deviceTmpId + ", bindCode=" + bindCode + '}';
    }
}
