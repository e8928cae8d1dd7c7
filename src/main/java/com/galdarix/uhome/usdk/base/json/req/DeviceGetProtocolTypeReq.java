/*
 * Asks for the protocol type of the device identified by uplusId, under the protocol name
 * device_get_protocol_type_req.
 */
package com.galdarix.uhome.usdk.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class DeviceGetProtocolTypeReq extends BasicReq {

    @JSONField(name = "uplusId")
    private String uplusId;

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String protocol() {
        return "device_get_protocol_type_req";
    }

    @Override
    public String toString() {
        // Embeds the base request's own text directly before uplusId, with no separator between
        // them.
        return "DeviceGetProtocolTypeReq{" +
                super.toString() +
                "uplusId=" + uplusId +
                '}';
    }
}
