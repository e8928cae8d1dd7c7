/*
 * Holds one batch entry's bind outcome: a result string, the bind code, the device id, the
 * temporary id and a type id. All five fields are strings, each mapped by its annotation to a JSON
 * key.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The bind result of one device of a batch.
 */
public class ServiceBindResultDto {

    @JSONField(name = "bindResult")
    private String bindResult;
    /**
     * A String here, though the bind code is a long in ServiceBindCodeResultDto, so matching the
     * two needs a conversion.
     */
    @JSONField(name = "bindCode")
    private String bindCode;
    @JSONField(name = "deviceId")
    private String deviceId;
    /**
     * Shares its key with ServiceBindCodeResultDto, so entries of both can be matched on it.
     */
    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;
    @JSONField(name = "typeId")
    private String typeId;

    public String getBindResult() {
        return bindResult;
    }

    public void setBindResult(String bindResult) {
        this.bindResult = bindResult;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public String toString() {
        return "ServiceBindResultDto{bindResult=" + bindResult + ", bindCode=" + bindCode + ", deviceId=" + deviceId + ", deviceTmpId=" + deviceTmpId + ", typeId=" + typeId + '}';
    }
}
