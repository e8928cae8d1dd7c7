/*
 * Adds the device id, read from the JSON key devId, to BasicResp's common reply fields; subclasses
 * inherit getDevId and chain their toString through this one.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Base of the replies that concern one device.
 */
public class BasicDeviceResp extends BasicResp {

    @JSONField(name = "devId")
    private String devId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "BasicDeviceResp{" +
                super.toString() +
                ", devId='" + devId + '\'' +
                '}';
    }
}
