/*
 * Adds a SessionKeyInfoDto, read from the "payload" key, to the retCode and retInfo of
 * CommonResponse.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.SessionKeyInfoDto;

/**
 * Session key of a device from the device center.
 */
public class SessionKeyResponse extends CommonResponse {

    @JSONField(name = "payload")
    private SessionKeyInfoDto payload;

    public SessionKeyInfoDto getPayload() {
        return payload;
    }

    public void setPayload(SessionKeyInfoDto payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Prints payload through SessionKeyInfoDto's own toString, so whatever that type prints
        // appears in logs.
        return "SessionKeyResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
