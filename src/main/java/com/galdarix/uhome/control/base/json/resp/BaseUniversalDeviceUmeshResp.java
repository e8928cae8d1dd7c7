/*
 * Abstract response base that adds two string fields to BasicResp; the JSONField annotations bind
 * them to the JSON keys "method" and "errNo_mqtt", and subclasses inherit both along with their
 * accessors.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public abstract class BaseUniversalDeviceUmeshResp extends BasicResp {

    @JSONField(name = "method")
    private String method;

    @JSONField(name = "errNo_mqtt")
    private String errNoMqtt;

    public String getErrNoMqtt() {
        return errNoMqtt;
    }

    public String getMethod() {
        return method;
    }

    public void setErrNoMqtt(String errNoMqtt) {
        this.errNoMqtt = errNoMqtt;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
