/*
 * Asks for the Umesh switch to be turned on or off, adding one int to the ModuleTimeoutReq fields.
 */
package com.galdarix.uhome.control.base.json.req;

import device.request.ModuleTimeoutReq;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceSetUmeshSwitchReq extends ModuleTimeoutReq {
    /**
     * 是否开启或关闭Umesh
     */
    @JSONField(name = "umeshSwitch")
    private int umeshSwitch;

    public int getUmeshSwitch() {
        return umeshSwitch;
    }

    /**
     * Stored as given, with no check on allowed values; it is 0 when unset.
     */
    public void setUmeshSwitch(int umeshSwitch) {
        this.umeshSwitch = umeshSwitch;
    }

    @Override
    public String protocol() {
        return "device_set_umesh_switch_req";
    }
}
