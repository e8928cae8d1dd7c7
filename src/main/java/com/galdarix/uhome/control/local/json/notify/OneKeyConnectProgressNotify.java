/*
 * Carries a device id and an integer progress value from a notification and hands them to a new
 * OneKeyProgressHandler; it defines no toString.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.OneKeyProgressHandler;

public class OneKeyConnectProgressNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;
    /**
     * Progress is a whole number here, while the OTA progress notifications use float.
     */
    @JSONField(name = "progress")
    private int progress;

    public String getDevId() {
        return devId;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new OneKeyProgressHandler();
    }

    public int getProgress() {
        return progress;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
