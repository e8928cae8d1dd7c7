/*
 * Wraps one string under the JSON key message; parsing its TLV content is left to the code that
 * reads it.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The 7D data of a device (TLV text).
 */
public class Data7DDto {

    @JSONField(name = "message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Data7DDto{message=" + message + '}';
    }
}
