/*
 * A write reply model on BasicOpResp with three string fields, invalidCode, code and span, each
 * bound to its same-named JSON key; unlike the read reply it has no value field.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Reply to an attribute write; invalidCode names why the device refused it.
 */
public class DeviceAttrWriteResp extends BasicOpResp {

    @JSONField(name = "invalidCode")
    private String invalidCode;

    /**
     * Kept as a string, so a numeric code arrives as text and a missing key leaves it null.
     */
    @JSONField(name = "code")
    private String code;

    @JSONField(name = "span")
    private String span;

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

    @Override
    public String toString() {
        return "DeviceAttrWriteResp{" +
                super.toString() +
                ", invalidCode='" + invalidCode + '\'' +
                ", code='" + code + '\'' +
                ", span='" + span + '\'' +
                '}';
    }
}
