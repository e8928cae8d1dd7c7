/*
 * A notify model carrying the user token and the id of the unbound device; getNotifyHandler hands
 * it to a new DeviceUnbindHandler, and toString prints both after the BasicNotify fields.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DeviceUnbindHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A device was unbound from the user.
 */
public class DeviceUnbindNotify extends BasicNotify {

    /**
     * toString prints this token in full, so logging the notify logs the token too.
     */
    @JSONField(name = "token")
    private String token;

    @JSONField(name = "devId")
    private String devId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new DeviceUnbindHandler();
    }

    @Override
    public String toString() {
        return "DeviceUnbindNotify{" +
                super.toString() +
                ", token='" + token + '\'' +
                ", devId='" + devId + '\'' +
                '}';
    }
}
