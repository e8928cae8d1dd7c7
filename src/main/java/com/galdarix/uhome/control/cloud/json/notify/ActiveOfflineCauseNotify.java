/*
 * Carries a cloud push that gives one device's id and an integer cause for it going offline, read
 * from the JSON keys "devId" and "activeOfflineCause". Processing is handed to an
 * ActiveOfflineCauseHandler obtained through getNotifyHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.ActiveOfflineCauseHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ActiveOfflineCauseNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String deviceId;

    /**
     * This is a primitive int, so a value never set reads as 0 and cannot be told apart from a
     * cause actually sent as 0.
     */
    @JSONField(name = "activeOfflineCause")
    private int activeOfflineCause;

    public int getActiveOfflineCause() {
        return activeOfflineCause;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Nothing is cached: each call constructs a new ActiveOfflineCauseHandler object.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new ActiveOfflineCauseHandler();
    }

    public void setActiveOfflineCause(int activeOfflineCause) {
        this.activeOfflineCause = activeOfflineCause;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "ActiveOfflineCauseNotify{" +
                "deviceId='" + deviceId + '\'' +
                ", activeOfflineCause=" + activeOfflineCause +
                '}';
    }
}
