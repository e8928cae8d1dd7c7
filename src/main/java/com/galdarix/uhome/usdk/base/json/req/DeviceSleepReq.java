/*
 * Request asking device devId to enter sleep mode through the named module, within a timeout;
 * protocol() names it enter_sleep_mode_req. Its three fields match DeviceWakeUpReq and
 * DeviceWakeUpV2Req, and only the protocol name tells these requests apart.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceSleepReq extends BasicReq {

    @JSONField(name = "devId")
    private String devId;
    /**
     * Primitive, so it stays 0 unless set.
     */
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "module")
    private String module;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String protocol() {
        // This constant is the only value that separates this request from the two wake-up
        // requests, which share the same fields.
        return "enter_sleep_mode_req";
    }

    @Override
    public String toString() {
        return "DeviceSleepReq{" +
                "devId='" + devId + '\'' +
                ", timeout=" + timeout +
                ", module='" + module + '\'' +
                '}';
    }
}
