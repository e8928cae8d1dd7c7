/*
 * Generic envelope for a parsed MQTT payload: a return code, return info, and content of type T.
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Desc: Base Mqtt Payload
 */
public class BaseMqttPayload<T> {

    /**
     * retCode is a String, so it must be compared as text, not as a number.
     */
    @JSONField(name = "retCode")
    private String retCode;

    @JSONField(name = "retInfo")
    private String retInfo;

    /**
     * T is fixed by the Class passed to MqttBusinCommonResp.parsePayload.
     */
    @JSONField(name = "content")
    private T content;

    public T getContent() {
        return content;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }
}
