/*
 * Carries the details of a slave device bind on top of the discovery data inherited from
 * SlaveInfoDTO. It adds a device id, trace id, error code, bind serial, extra info and progress
 * value. Instances are plain mutable beans filled through setters. Equality and hashing combine
 * the inherited comparison with the six fields devId, traceId, error, bindSn, extendInfo and
 * process, so both methods agree and the class can be used as a hash map or set key.
 */
package com.galdarix.uhome.usdk.base.json.dto;

import java.util.Objects;

public class SlaveBindDTO extends SlaveInfoDTO {

    private String devId;
    private String traceId;
    private String uPlusId;
    /**
     * Boxed, so an unset error code stays null and is distinguishable from an explicit 0.
     */
    private Integer error;
    private String bindSn;
    private String extendInfo;
    /**
     * Boxed like error, so null means no progress value has been set yet.
     */
    private Integer process;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getuPlusId() {
        return uPlusId;
    }

    public void setuPlusId(String uPlusId) {
        this.uPlusId = uPlusId;
    }

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public String getBindSn() {
        return bindSn;
    }

    public void setBindSn(String bindSn) {
        this.bindSn = bindSn;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses getClass rather than instanceof, so a SlaveBindDTO never equals a plain
        // SlaveInfoDTO that holds the same discovery fields.
        if (obj == null || getClass() != obj.getClass()) return false;
        // Delegates the inherited discovery fields to SlaveInfoDTO, so two binds with a different
        // typeId or netAddr are unequal even when every bind field matches.
        if (!super.equals(obj)) return false;
        SlaveBindDTO slaveBindDTO = (SlaveBindDTO) obj;
        return Objects.equals(devId, slaveBindDTO.devId) &&
                Objects.equals(traceId, slaveBindDTO.traceId) &&
                Objects.equals(error, slaveBindDTO.error) &&
                Objects.equals(bindSn, slaveBindDTO.bindSn) &&
                Objects.equals(extendInfo, slaveBindDTO.extendInfo) &&
                Objects.equals(process, slaveBindDTO.process);
    }

    @Override
    public int hashCode() {
        // Folds the parent hash in first over the same fields equals checks, so equal objects
        // always hash alike.
        return Objects.hash(super.hashCode(), devId, traceId, error, bindSn, extendInfo, process);
    }

    @Override
    public String toString() {
        // The inherited fields are private in SlaveInfoDTO, so they are read through getters here;
        // null values print as the text null.
        return "SlaveBindDTO{" +
                "mTypeId='" + getTypeId() + '\'' +
                ", mProductCode='" + getProductCode() + '\'' +
                ", mDiscoverMethod='" + getDiscoverMethod() + '\'' +
                ", mNetType='" + getNetType() + '\'' +
                ", mNetAddr='" + getNetAddr() + '\'' +
                ", bindCode='" + getBindCode() + '\'' +
                ", deviceTempId='" + getDeviceTempId() + '\'' +
                ", devId='" + devId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", error=" + error +
                ", bindSn='" + bindSn + '\'' +
                ", extendInfo='" + extendInfo + '\'' +
                ", process=" + process +
                '}';
    }
}
