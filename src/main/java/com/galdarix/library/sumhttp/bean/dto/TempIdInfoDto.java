/*
 * Holds one tempId string, which @JSONField maps to the JSON key "tempId", with a getter, a setter
 * and a toString for logs.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * One temporary device id of a batch request.
 */
public class TempIdInfoDto {

    @JSONField(name = "tempId")
    private String tempId;

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    @Override
    public String toString() {
        // A null tempId prints as the text null.
        return "TempIdInfoDto{tempId=" + tempId + '}';
    }
}
