/*
 * Plain data holder for a device registration record, mapped to and from JSON under the short keys
 * id, spid, ts and errNo by the JSONField annotations on its fields.
 */
package com.galdarix.uhome.control.cloud.json;

import com.galdarix.library.json.annotation.JSONField;

public class IDeviceRegisterInfo {

    @JSONField(name = "id")
    private String devId;

    @JSONField(name = "spid")
    private String spId;

    @JSONField(name = "ts")
    private long ts;

    @JSONField(name = "errNo")
    private int errNo;

    /**
     * No-argument constructor for callers that fill fields through setters; unset ids stay null,
     * and ts and errNo stay 0.
     */
    public IDeviceRegisterInfo() {
    }

    public String getDevId() {
        return devId;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getSpId() {
        return spId;
    }

    public long getTs() {
        return ts;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * Prints the Java field names rather than the JSON keys, with the two id values quoted.
     */
    @Override
    public String toString() {
        return "DeviceRegisterInfo{" +
                "devId='" + devId + '\'' +
                ", spId='" + spId + '\'' +
                ", ts=" + ts +
                ", errNo=" + errNo +
                '}';
    }

    public IDeviceRegisterInfo(String devId, String spId, long ts, int errNo) {
        this.devId = devId;
        this.spId = spId;
        this.ts = ts;
        this.errNo = errNo;
    }
}
