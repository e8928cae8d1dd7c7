/*
 * Adds a BindInfoDTO to the CommonResponse envelope; the Java field is named bindInfo, but it is
 * read from the "payload" key.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.library.sumhttp.bean.dto.BindInfoDTO;

/**
 * Bind code and session key of a device from the device center.
 */
public class BindInfoResponse extends CommonResponse {

    /**
     * The annotation, not the field name, picks the key, so getBindInfo and setBindInfo work with
     * the value found under "payload".
     */
    @JSONField(name = "payload")
    private BindInfoDTO bindInfo;

    public BindInfoDTO getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(BindInfoDTO bindInfo) {
        this.bindInfo = bindInfo;
    }

    @Override
    public String toString() {
        // Labels the value bindInfo in logs even though its JSON key is payload.
        return "BindInfoResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", bindInfo=" + bindInfo + '}';
    }
}
