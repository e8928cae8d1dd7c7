package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Reply to a video message sent down to a device; payload is the device's answer.
 */
public class VideoTransferDownMsgResp extends BasicResp {

    @JSONField(name = "payload")
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "VideoTransferDownMsgResp{" +
                super.toString() +
                ", payload='" + payload + '\'' +
                '}';
    }
}
