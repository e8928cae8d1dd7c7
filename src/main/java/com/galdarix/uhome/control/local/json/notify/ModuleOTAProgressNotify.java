/*
 * Holds a device id and a float progress value from a notification and hands them to a new
 * OtaProgressHandler. Unlike BleOtaProgressNotify, it carries no reason, session or result.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.OtaProgressHandler;

public class ModuleOTAProgressNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "progress")
    private float progress;

    public String getDevId() {
        return devId;
    }

    /**
     * A new handler instance is created on every call.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new OtaProgressHandler();
    }

    public float getProgress() {
        return progress;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "ModuleOTAProgressNotify{" +
                "devId='" + devId + '\'' +
                ", progress=" + progress +
                '}';
    }
}
