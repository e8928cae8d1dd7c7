/*
 * Request that holds a payload string, a module name, an integer timeout, a device id and a trace
 * id. It reports the fixed protocol name "video_transfer_down_msg_req".
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.uhome.usdk.base.json.BasicReq;

public class VideoTransferDownMsgReq extends BasicReq {
    private String payload;
    private String module;
    /**
     * This is a primitive int, so it stays 0 unless it is set.
     */
    private int timeout;
    private String devId;
    private String traceId;

    @Override
    public String protocol() {
        return "video_transfer_down_msg_req";
    }

    public String getDevId() {
        return devId;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getModule() {
        return module;
    }

    public String getPayload() {
        return payload;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // timeout is an int but is printed inside quotes, so in this output it looks like a string
        // value.
        return "VideoTransferDownMsgReq{" +
                "payload='" + payload + '\'' +
                ", module='" + module + '\'' +
                ", timeout='" + timeout + '\'' +
                ", devId='" + devId + '\'' +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
