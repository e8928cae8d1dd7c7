/*
 * Reports the progress of a module upgrade over BLE: a device id, numeric state and error codes,
 * and a session number. getNotifyHandler pairs the notification with a new
 * BleOtaModuleProgressHandler on each call, and toString prints the four values.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.BleOtaModuleProgressHandler;

public class BleOtaModuleProgressNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;

    /**
     * state and error stay 0 when their keys are absent, so a 0 here cannot be told apart from a
     * missing value.
     */
    @JSONField(name = "state")
    private int state;

    @JSONField(name = "error")
    private int error;

    /**
     * Bound to the JSON key "bleOTASession" even though the field and its accessors are named
     * session.
     */
    @JSONField(name = "bleOTASession")
    private int session;

    @Override
    public NotifyHandler getNotifyHandler() {
        return new BleOtaModuleProgressHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getError() {
        return error;
    }

    public int getSession() {
        return session;
    }

    public int getState() {
        return state;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "BleOtaModuleProgressNotify{" +
                "devId='" + devId + '\'' +
                ", state=" + state +
                ", error=" + error +
                ", session=" + session +
                '}';
    }
}
