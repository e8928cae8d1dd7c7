/*
 * A request model that adds a module name and an int timeout to BasicDeviceReq's device fields,
 * each under its own JSON key, sent under the protocol name device_unbind_notify_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Tells a BLE device that it was unbound.
 */
public class DeviceUnbindNotifyReq extends BasicDeviceReq {

    @JSONField(name = "module")
    private String module;

    /**
     * A primitive int, so it reads 0 when never set; this class does not fix its unit.
     */
    @JSONField(name = "timeout")
    private int timeout;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String protocol() {
        return "device_unbind_notify_req";
    }

    @Override
    public String toString() {
        return "DeviceUnbindNotifyReq{" +
                super.toString() +
                ", module='" + module + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
