/*
 * Request for device information from the cloud, carrying a query count, timeout and trace ID on
 * top of the inherited devId. It is sent under the fixed name from protocol().
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class CloudGetDeviceInfoReq extends BasicDeviceReq {
    @JSONField(name = "queryNum")
    private int queryNum;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "traceId")
    private String traceId;

    public int getQueryNum() {
        return this.queryNum;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getTraceId() {
        return this.traceId;
    }

    @Override
    public String protocol() {
        return "cloud_get_device_info_req";
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    /**
     * Any int is stored, including 0 or negative values. No bounds are applied here.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // Prints only timeout, queryNum and traceId. The inherited devId is not shown.
        return "CloudGetDeviceInfoReq{timeout=" + this.timeout + ", queryNum=" + this.queryNum + ", traceId='" + this.traceId + '\'' + '}';
    }
}
