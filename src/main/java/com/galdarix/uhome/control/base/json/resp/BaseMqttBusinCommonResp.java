/*
 * Abstract base for MQTT business responses: adds a method name and an MQTT error number to every
 * BasicResp subclass, both kept as strings and bound to the JSON keys method and errNo_mqtt.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public abstract class BaseMqttBusinCommonResp extends BasicResp {
    @JSONField(name = "method")
    private String method;

    @JSONField(name = "errNo_mqtt")
    private String errNoMqtt;

    public String getMethod() {
        return method;
    }

    public String getErrNoMqtt() {
        return errNoMqtt;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setErrNoMqtt(String errNoMqtt) {
        this.errNoMqtt = errNoMqtt;
    }
}
