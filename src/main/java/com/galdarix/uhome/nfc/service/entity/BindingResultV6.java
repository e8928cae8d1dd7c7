/*
 * Holds a device binding result as seven string fields. Each field is read from and written to the
 * JSON key named in its JSONField annotation. Nothing is checked, so a key missing from the input
 * leaves its getter returning null.
 */
package com.galdarix.uhome.nfc.service.entity;

import com.galdarix.library.json.annotation.JSONField;

public class BindingResultV6 {
    @JSONField(name = "deviceId")
    private String deviceId;
    @JSONField(name = "deviceName")
    private String deviceName;
    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;
    @JSONField(name = "df")
    private String df;
    /**
     * The JSON key is all lower case "localkey" while the field is localKey, so the annotation,
     * not the field name, fixes the wire spelling; renaming the field leaves the key unchanged.
     */
    @JSONField(name = "localkey")
    private String localKey;
    @JSONField(name = "pid")
    private String pid;
    @JSONField(name = "typeId")
    private String typeId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    public String getDf() {
        return df;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getPid() {
        return pid;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public void setDf(String df) {
        this.df = df;
    }

    public void setLocalKey(String localKey) {
        this.localKey = localKey;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
