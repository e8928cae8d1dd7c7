/*
 * Holds one BLE OTA progress report decoded from a notification, with each field bound to the JSON
 * key named in its annotation. getNotifyHandler supplies the object that processes the report. The
 * getters and setters only read and write the fields, and toString prints all five for logging.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.BleOtaProgressHandler;

public class BleOtaProgressNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;
    /**
     * Progress is a float here, unlike the int in OneKeyConnectProgressNotify, so a value such as
     * 42.5 is kept with its fraction.
     */
    @JSONField(name = "progress")
    private float progress;
    @JSONField(name = "reason")
    private String reason;
    /**
     * The Java name differs from the key: the JSON value bleOTASession is read and written through
     * getSession and setSession.
     */
    @JSONField(name = "bleOTASession")
    private int session;
    @JSONField(name = "result")
    private int result;

    public String getDevId() {
        return devId;
    }

    /**
     * Builds a new BleOtaProgressHandler on every call; no handler is cached on the notification.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new BleOtaProgressHandler();
    }

    public float getProgress() {
        return progress;
    }

    public String getReason() {
        return reason;
    }

    public int getResult() {
        return result;
    }

    public int getSession() {
        return session;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSession(int session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "BleOtaProgressNotify{" +
                "devId='" + devId + '\'' +
                ", progress=" + progress +
                ", reason='" + reason + '\'' +
                ", session=" + session +
                ", result=" + result +
                '}';
    }
}
