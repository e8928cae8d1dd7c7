/*
 * Request adding an untyped payload under the JSON key "payload" to the sn and method taken from
 * BaseMqttBusinCommonReq, and naming its protocol through protocol().
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BaseMqttBusinCommonReq;

public class UniversalDeviceUmeshReq extends BaseMqttBusinCommonReq {

    @JSONField(name = "payload")
    private Object payload;

    public Object getPayload() {
        return payload;
    }

    @Override
    public String protocol() {
        return "mqtt_proxy_busin_type_common_req";
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Text is concatenated, not serialized; sn and payload appear through their own string
        // forms.
        return "mqtt_proxy_busin_type_common_req: {\"sn\": " + getSn() + ", \"method\": \"" + getMethod() + " \", \"payload\": " + getPayload() + "}";
    }
}
