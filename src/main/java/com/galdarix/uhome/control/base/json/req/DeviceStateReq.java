/*
 * A JSON request model: the module field is written under the key "module", protocol() names the
 * message device_get_state_req, and the device fields come from BasicDeviceReq.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Asks the module for a device's connection state; the answer comes as device_state_notify.
 */
public class DeviceStateReq extends BasicDeviceReq {

    @JSONField(name = "module")
    private String module;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String protocol() {
        return "device_get_state_req";
    }

    @Override
    public String toString() {
        // Chains super.toString() so the inherited device fields appear inside the braces before
        // the module.
        return "DeviceStateReq{" +
                super.toString() +
                ", module='" + module + '\'' +
                '}';
    }
}
