/*
 * Request asking device devId to wake up through the named module, within a timeout; protocol()
 * names it device_wakeup_req. It has the same three fields as DeviceSleepReq and DeviceWakeUpV2Req
 * and differs from them only in the protocol name.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceWakeUpReq extends BasicReq {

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
        // Only this name separates this request from DeviceWakeUpV2Req, whose fields are
        // identical.
        return "device_wakeup_req";
    }

    @Override
    public String toString() {
        return "DeviceWakeUpReq{" +
                "devId='" + devId + '\'' +
                ", timeout=" + timeout +
                ", module='" + module + '\'' +
                '}';
    }
}
