/*
 * Adds a QRAuthCodeInfo read from "payload" to the CommonResponse envelope. It does not override
 * toString, so logs show only retCode and retInfo.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;

/**
 * State of a login QR code.
 */
public class QRCodeStatusResponse extends CommonResponse {

    @JSONField(name = "payload")
    private QRAuthCodeInfo payload;

    public QRAuthCodeInfo getPayload() {
        return payload;
    }

    public void setPayload(QRAuthCodeInfo payload) {
        this.payload = payload;
    }
}
