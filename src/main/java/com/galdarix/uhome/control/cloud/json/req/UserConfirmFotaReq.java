/*
 * Request that carries a device id, trace id, firmware id, a boolean task status and an integer
 * timeout. Each value is written under the JSON key named in its @JSONField annotation. protocol()
 * reports the fixed name "user_confirm_fota_req" for this request kind.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Desc:<br/>User Confirm FOTA Req
 */
public class UserConfirmFotaReq extends BasicReq {

    /**
     * The fields are public, so callers can assign them directly as well as through the setters
     * below.
     */
    @JSONField(name = "devId")
    public String devId;

    @JSONField(name = "traceId")
    public String traceId;

    @JSONField(name = "firmwareID")
    public String firmwareID;

    /**
     * This is a primitive boolean, so it stays false unless it is set.
     */
    @JSONField(name = "taskStatus")
    public boolean taskStatus;

    /**
     * This is a primitive int, so it stays 0 unless it is set; no unit is fixed here.
     */
    @JSONField(name = "timeout")
    public int timeout;

    /**
     * 获取protocol
     *
     * @return 表示协议类型的字符串
     */
    @Override
    public String protocol() {
        // It returns the same literal on every call and overrides BasicReq's protocol().
        return "user_confirm_fota_req";
    }

    public String getDevId() {
        return devId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getFirmwareID() {
        return firmwareID;
    }

    public boolean isTaskStatus() {
        return taskStatus;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setFirmwareID(String firmwareID) {
        this.firmwareID = firmwareID;
    }

    public void setTaskStatus(boolean taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes and the boolean and int are not; a null field prints
        // as null.
        return "UserConfirmFotaReq{" +
                "devId='" + devId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", firmwareID='" + firmwareID + '\'' +
                ", taskStatus=" + taskStatus +
                ", timeout=" + timeout +
                '}';
    }
}
