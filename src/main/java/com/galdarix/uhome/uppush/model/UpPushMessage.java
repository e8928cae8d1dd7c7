package com.galdarix.uhome.uppush.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A push message as the push servers send it (JSON): id, name, business type, time and body.
 */
public class UpPushMessage implements Serializable {

    private String msgId;
    private String msgName;
    private int businessType;
    private String timestamp;
    private Body body;

    /**
     * Returns null when the text is not a message.
     */
    public static UpPushMessage build(String json) {
        try {
            return new Gson().fromJson(json, UpPushMessage.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgName() {
        return msgName;
    }

    public int getBusinessType() {
        return businessType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "UpPushMessage{msgId='" + msgId + "', msgName='" + msgName + "', businessType="
                + businessType + ", timestamp='" + timestamp + "'}";
    }
}
