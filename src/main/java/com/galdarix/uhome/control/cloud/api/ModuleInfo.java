/*
 * Plain holder for a module's access type, machine id, and software and hardware type and version,
 * all strings. Every field is public and also has a getter and setter that only read or assign it,
 * so either route gives the same value. Nothing is validated or defaulted.
 */
package com.galdarix.uhome.control.cloud.api;

/**
 * 模组本身信息
 */

public class ModuleInfo {

    /**
     * 接入类型
     */
    public String deviceAccessType;
    /**
     * 模组本体Id
     */
    public String machineId;
    /**
     * 模组本体软件类型
     */
    public String softwareType;
    /**
     * 模组本体软件版本号
     */
    public String softwareVer;
    /**
     * 模组本体硬件类型
     */
    public String hardwareType;
    /**
     * 模组本体硬件版本号
     */
    public String hardwareVer;

    /**
     * Accessors return the public fields unchanged, and null for any field never set.
     */
    public String getDeviceAccessType() {
        return deviceAccessType;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    /**
     * No check is made on the value; any string, empty or null, is stored.
     */
    public void setDeviceAccessType(String deviceAccessType) {
        this.deviceAccessType = deviceAccessType;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order with each value quoted, so a missing value shows
        // as 'null'.
        return "ModuleInfo{" +
            "deviceAccessType='" + deviceAccessType + '\'' +
            ", machineId='" + machineId + '\'' +
            ", softwareType='" + softwareType + '\'' +
            ", softwareVer='" + softwareVer + '\'' +
            ", hardwareType='" + hardwareType + '\'' +
            ", hardwareVer='" + hardwareVer + '\'' +
            '}';
    }
}
