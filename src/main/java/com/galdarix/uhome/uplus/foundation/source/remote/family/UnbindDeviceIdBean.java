/*
 * Holds one device's identifying strings with getters and setters and a readable toString. Every
 * field is private, mutable and null until set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

/**
 * No equals or hashCode is defined, so two instances with identical fields are still distinct in
 * sets, maps and List.contains.
 */
public class UnbindDeviceIdBean {
    private String deviceId;
    /**
     * Stored as given; nothing here checks it against deviceId.
     */
    private String parentsDeviceId;
    private String barCode;
    private String deviceName;
    private String deviceNetType;
    private String deviceGroupType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getParentsDeviceId() {
        return parentsDeviceId;
    }

    public void setParentsDeviceId(String parentsDeviceId) {
        this.parentsDeviceId = parentsDeviceId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceNetType() {
        return deviceNetType;
    }

    public void setDeviceNetType(String deviceNetType) {
        this.deviceNetType = deviceNetType;
    }

    public String getDeviceGroupType() {
        return deviceGroupType;
    }

    public void setDeviceGroupType(String deviceGroupType) {
        this.deviceGroupType = deviceGroupType;
    }

    /**
     * Unlike UnbindDeviceBean.toString, this wraps each value in single quotes. A null field
     * therefore prints as 'null' and cannot be told apart from the string "null".
     */
    @Override
    public String toString() {
        return "UnbindDeviceIdBean{" +
                "deviceId='" + deviceId + '\'' +
                ", parentsDeviceId='" + parentsDeviceId + '\'' +
                ", barCode='" + barCode + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceNetType='" + deviceNetType + '\'' +
                ", deviceGroupType='" + deviceGroupType + '\'' +
                '}';
    }
}
