/*
 * Carries a timeout and a trace ID for the request tagged cloud_open_user_bind_time_window_req,
 * built on BasicReq rather than the device request. toString prints just these two fields, with
 * the trace ID in quotes.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class OpenBindTimeWindowReq extends BasicReq {
    @JSONField(name = "timeout")
    private int timeout;

    @JSONField(name = "traceId")
    private String traceId;

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "cloud_open_user_bind_time_window_req";
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        return "OpenBindTimeWindowReq{" +
                "timeout=" + timeout +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
