/*
 * Maps the retCode, retInfo and data keys of a reply onto three strings, so the envelope can be
 * checked before any typed parsing. JsonArrayResponse and VoidResponse both start from it.
 */
package com.galdarix.library.sumhttp.plugin.resp;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The cloud's reply envelope with its data kept as JSON text.
 */
public class ResponseData {

    @JSONField(name = "retCode")
    private String code;
    @JSONField(name = "retInfo")
    private String message;
    /**
     * Held as a String, so parsing it into a real type is left to whoever reads it.
     */
    @JSONField(name = "data")
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
