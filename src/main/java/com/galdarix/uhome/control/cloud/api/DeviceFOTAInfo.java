/*
 * Pairs the trace id and firmware id of one firmware update, and can copy itself through clone.
 */
package com.galdarix.uhome.control.cloud.api;

public class DeviceFOTAInfo implements Cloneable {
    /**
     * 升级批次号
     */
    private String traceID;

    /**
     * 平台固件包ID
     */
    private String firmwareID;

    public String getFirmwareID() {
        return firmwareID;
    }

    public String getTraceID() {
        return traceID;
    }

    public void setFirmwareID(String firmwareID) {
        this.firmwareID = firmwareID;
    }

    public void setTraceID(String traceID) {
        this.traceID = traceID;
    }

    @Override
    public String toString() {
        return "DeviceFOTAInfo{" +
                "traceID='" + traceID + '\'' +
                ", firmwareID='" + firmwareID + '\'' +
                '}';
    }

    /**
     * Object.clone gives a shallow copy, and because both fields are Strings the copy shares them.
     * Any exception is swallowed and null is returned, so callers must check the result.
     */
    @Override
    public DeviceFOTAInfo clone() {
        DeviceFOTAInfo other = null;
        try {
            other = (DeviceFOTAInfo)super.clone();
        } catch (Exception e) {
            // clone failed, null is returned
        }
        return other;
    }
}
