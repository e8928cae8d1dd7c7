/*
 * Adds an int time zone, read from the JSON key timeZone, to BasicDeviceResp's device reply
 * fields.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

/**
 * Reply to reading a device's time zone from the cloud.
 */
public class CloudGetTimeZoneResp extends BasicDeviceResp {

    /**
     * Its unit and range are not fixed here; as a primitive, a missing key reads as 0.
     */
    @JSONField(name = "timeZone")
    private int timeZone;

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String toString() {
        return "CloudGetTimeZoneResp{" +
                super.toString() +
                ", timeZone=" + timeZone +
                '}';
    }
}
