/*
 * Second wake-up request for device devId through the named module, within a timeout; protocol()
 * names it device_wakeup_v2_req. Its fields are identical to DeviceWakeUpReq, so only the protocol
 * name tells the two apart.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceWakeUpV2Req extends BasicReq {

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
        // Choosing this class rather than DeviceWakeUpReq changes nothing but this returned name.
        return "device_wakeup_v2_req";
    }

    @Override
    public String toString() {
        return "DeviceWakeUpV2Req{" +
                "devId='" + devId + '\'' +
                ", timeout=" + timeout +
                ", module='" + module + '\'' +
                '}';
    }
}
