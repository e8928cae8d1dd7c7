/*
 * Reports a device's sleep change. The JSON keys devId and sleepState are read into deviceId and
 * sleepState, and SleepStateChangedNotifyHandler is named to act on the notification.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.handler.SleepStateChangedNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A device entered or left sleep mode.
 */
public class SleepStateChangedNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String deviceId;
    @JSONField(name = "sleepState")
    private int sleepState;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getSleepState() {
        return sleepState;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    /**
     * Returns a fresh handler on each call, so each notification gets its own instance.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new SleepStateChangedNotifyHandler();
    }

    @Override
    public String toString() {
        return "SleepStateChangedNotify{deviceId=" + deviceId + ", sleepState=" + sleepState + '}';
    }
}
