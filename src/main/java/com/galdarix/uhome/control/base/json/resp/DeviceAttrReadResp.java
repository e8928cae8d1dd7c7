/*
 * A read reply model on top of BasicOpResp: invalidCode, code, span and value are all strings
 * taken from their same-named JSON keys, and toString lists each one after the superclass's
 * fields.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Reply to an attribute read: the value read, with the trace code and span.
 */
public class DeviceAttrReadResp extends BasicOpResp {

    /**
     * Kept as raw text; this class does not interpret it, so any check on it is left to whoever
     * reads the reply.
     */
    @JSONField(name = "invalidCode")
    private String invalidCode;

    @JSONField(name = "code")
    private String code;

    @JSONField(name = "span")
    private String span;

    /**
     * Stays null when the reply has no value key, because nothing here gives it a default.
     */
    @JSONField(name = "value")
    private String value;

    public String getInvalidCode() {
        return invalidCode;
    }

    public void setInvalidCode(String invalidCode) {
        this.invalidCode = invalidCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSpan() {
        return span;
    }

    public void setSpan(String span) {
        this.span = span;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "DeviceAttrReadResp{" +
                super.toString() +
                ", invalidCode='" + invalidCode + '\'' +
                ", code='" + code + '\'' +
                ", span='" + span + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
