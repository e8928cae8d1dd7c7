/*
 * A BasicNotify filled from the keys sn, state and error; getNotifyHandler returns a
 * BleConfigProcessHandler to process it. The sn ties the progress to the request it belongs to.
 */
package com.galdarix.uhome.config.json.notify;

import app.config.BleConfigProcessHandler;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Progress of a BLE configuration: state and error of the request of sn.
 */
public class BleConfigProcessNotify extends BasicNotify {

    /**
     * A key missing from the message leaves its int at 0.
     */
    @JSONField(name = "sn")
    private int sn;
    @JSONField(name = "state")
    private int state;
    @JSONField(name = "error")
    private int error;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // A new handler on every call; none is cached.
        return new BleConfigProcessHandler();
    }

    @Override
    public String toString() {
        return "BleConfigProcessNotify{sn=" + sn + ", state=" + state + ", error=" + error + '}';
    }
}
