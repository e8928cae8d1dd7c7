/*
 * Holds a timeout and a query count for a request whose protocol() returns the literal
 * "cloud_get_device_list_req"; both are ints that stay 0 until set.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Asks the cloud module to fetch the user's device list; the devices arrive as notifies.
 */
public class CloudGetDeviceListReq extends BasicReq {

    @JSONField(name = "timeout")
    private int timeout;

    /**
     * queryNum has no bounds, so a zero or negative count is stored as given.
     */
    @JSONField(name = "queryNum")
    private int queryNum;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }

    @Override
    public String protocol() {
        return "cloud_get_device_list_req";
    }

    @Override
    public String toString() {
        // Prints whatever BasicReq prints first, then the two ints.
        return "CloudGetDeviceListReq{" +
                super.toString() +
                ", timeout=" + timeout +
                ", queryNum=" + queryNum +
                '}';
    }
}
