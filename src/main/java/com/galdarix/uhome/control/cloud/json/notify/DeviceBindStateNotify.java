/*
 * Carries a bind-state push made of two integers, state and stateCode, read from JSON keys of the
 * same names, and routes it to a new DeviceBindStateHandler via getNotifyHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DeviceBindStateHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceBindStateNotify extends BasicNotify {

    @JSONField(name = "state")
    private int state;
    @JSONField(name = "stateCode")
    private int stateCode;

    @Override
    public NotifyHandler getNotifyHandler() {
        return new DeviceBindStateHandler();
    }

    public int getState() {
        return state;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public String toString() {
        // The log label reads "DeviceBindStateNotifyHandler", not the class name, so search logs
        // for that text when tracing this notify.
        return "DeviceBindStateNotifyHandler{" +
                "state=" + state +
                ", stateCode=" + stateCode +
                '}';
    }
}
