/*
 * A notify model with the rejected token as its only own field; getNotifyHandler returns a new
 * InvalidTokenNotifyHandler to react to it.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.InvalidTokenNotifyHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * The cloud rejected the user token.
 */
public class InvalidTokenNotify extends BasicNotify {

    @JSONField(name = "token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new InvalidTokenNotifyHandler();
    }

    /**
     * Prints the token in full after the BasicNotify fields.
     */
    @Override
    public String toString() {
        return "InvalidTokenNotify{" +
                super.toString() +
                ", token='" + token + '\'' +
                '}';
    }
}
