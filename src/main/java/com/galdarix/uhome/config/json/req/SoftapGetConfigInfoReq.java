package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks a device in soft-AP mode for its configuration info and the access points it sees.
 */
public class SoftapGetConfigInfoReq extends BasicReq {

    @JSONField(name = "traceId")
    private String traceId;

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String protocol() {
        return ProtocolConst.REQ_SOFTAP_APLIST_GET;
    }

    @Override
    public String toString() {
        return "SoftapGetConfigInfoReq{traceId=" + traceId + '}';
    }
}
