/*
 * Requests a device's network quality, using the inherited device fields plus module, a timeout
 * and a trace id. Values are set through unchecked setters and sent under the
 * device_get_network_quality_req name.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class NetworkQualityReq extends BasicDeviceReq {

    /**
     * 逻辑模块类型
     */
    @JSONField(name = "module")
    private String module;

    /**
     * 超时时间
     */
    @JSONField(name = "timeout")
    private int timeout;

    /**
     * 请求交易id
     */
    @JSONField(name = "traceId")
    private String traceId;

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String protocol() {
        return "device_get_network_quality_req";
    }

    @Override
    public String toString() {
        // Starts with super.toString(), then timeout and traceId, with the leading comma placed
        // directly after the base text. module is not printed.
        return "NetworkQualityReq{" +
                super.toString() +
                ", timeout=" + timeout +
                ", traceId=" + traceId +
                '}';
    }
}
