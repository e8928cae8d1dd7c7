/*
 * Carries a device id, a type id and a timeout, and protocol() ties it to
 * ProtocolConst.REQ_NO_PASS_RX_ACK; the fields are plain mutable state with no checks.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Waits for the ACK of a device configured without password (timeout in seconds).
 */
public class NoPasswordRxAckReq extends BasicReq {

    @JSONField(name = "devId")
    private String devId;
    /**
     * typeId is a string paired with devId; neither setter checks for null or empty input.
     */
    @JSONField(name = "typeId")
    private String typeId;
    @JSONField(name = "timeout")
    private int timeout;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String protocol() {
        return ProtocolConst.REQ_NO_PASS_RX_ACK;
    }

    @Override
    public String toString() {
        // Null ids print as null and an unset timeout as 0, e.g. devId=null, typeId=null,
        // timeout=0.
        return "NoPasswordRxAckReq{devId=" + devId + ", typeId=" + typeId + ", timeout=" + timeout + '}';
    }
}
