/*
 * Holds the cloud's answer about a scanned QR auth code as a plain bean filled from JSON. Only
 * qrCodeType and qrAuthProcess carry @JSONField, which gives their keys explicitly. Their
 * accessors, getQRCodeType and getQRAuthProcess, differ in case from the field names, and the
 * other fields use ordinary accessors. No value is checked or derived here.
 */
package com.galdarix.uhome.usdk.bind.entity;

import com.galdarix.library.json.annotation.JSONField;

/**
 * What the cloud says about a scanned QR auth code: its type ("login", "bind", "login&bind"
 * flows), whether the auth flow applies, its status and the device it names.
 */
public class QRAuthCodeInfo {

    @JSONField(name = "qrCodeType")
    private String qrCodeType;
    /**
     * Held as a plain int, and its values are not checked in this class.
     */
    @JSONField(name = "qrAuthProcess")
    private int qrAuthProcess;
    private int status;
    private String deviceId;
    private String deviceTypeId;
    private String deviceProductCode;
    private String deviceName;
    private String pid;
    private String df;

    /**
     * The accessor capitalises QR, unlike the field, so callers must use getQRCodeType, not
     * getQrCodeType.
     */
    public String getQRCodeType() {
        return qrCodeType;
    }

    public void setQRCodeType(String qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public int getQRAuthProcess() {
        return qrAuthProcess;
    }

    public void setQRAuthProcess(int qrAuthProcess) {
        this.qrAuthProcess = qrAuthProcess;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(String deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getDeviceProductCode() {
        return deviceProductCode;
    }

    public void setDeviceProductCode(String deviceProductCode) {
        this.deviceProductCode = deviceProductCode;
    }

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
}
