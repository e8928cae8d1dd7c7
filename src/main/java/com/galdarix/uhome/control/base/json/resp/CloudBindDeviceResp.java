/*
 * A bind reply model that extends BaseSleepStateResp rather than BasicDeviceResp, adding an int
 * protocol and a DevicePayload object, each mapped from its own JSON key.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.entity.DevicePayload;
import com.galdarix.uhome.usdk.base.json.resp.BaseSleepStateResp;

/**
 * Bind reply; devId comes from the superclass.
 */
public class CloudBindDeviceResp extends BaseSleepStateResp {
    /**
     * A primitive, so a reply without the protocol key leaves it at 0.
     */
    @JSONField(name = "protocol")
    private int protocol;
    @JSONField(name = "payload")
    private DevicePayload payload;

    public DevicePayload getPayload() {
        return payload;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setPayload(DevicePayload payload) {
        this.payload = payload;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Never calls super.toString(), so inherited fields other than devId are left out as well.
     */
    @Override
    public String toString() {
        // Prints only devId and protocol; payload is left out.
        return "CloudBindDeviceResp{" +
                "devId=" + getDevId() +
                ", protocol=" + protocol + "}";
    }
}
