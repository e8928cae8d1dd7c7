/*
 * Extends DeviceUmeshSwitchResp with the switch value read from the JSON key umeshSwitch.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Reply to reading the umesh switch; 1 means on.
 */
public class DeviceGetUmeshSwitchResp extends DeviceUmeshSwitchResp {

    /**
     * A primitive int, so a missing key reads as 0, which is not the on value 1.
     */
    @JSONField(name = "umeshSwitch")
    private int umeshSwitch;

    public int getUmeshSwitch() {
        return umeshSwitch;
    }

    public void setUmeshSwitch(int umeshSwitch) {
        this.umeshSwitch = umeshSwitch;
    }

    @Override
    public String toString() {
        return "DeviceGetUmeshSwitchResp{" +
                super.toString() +
                ", umeshSwitch=" + umeshSwitch +
                '}';
    }
}
