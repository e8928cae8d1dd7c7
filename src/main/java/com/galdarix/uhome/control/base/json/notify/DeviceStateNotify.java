/*
 * Carries a device online-state change with an element address and an error number, and checks and
 * rewrites the state as it is set. getNotifyHandler returns the shared DeviceStateHandler
 * instance.
 */
package com.galdarix.uhome.control.base.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

import app.listener.DeviceStateHandler;

public class DeviceStateNotify extends BasicDeviceNotify {

    @JSONField(name = "state")
    private String state;
    @JSONField(name = "elementAddr")
    private int elementAddr;

    @JSONField(name = "errNo")
    private int errNo;

    public int getElementAddr() {
        return elementAddr;
    }

    public int getErrNo() {
        return errNo;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return DeviceStateHandler.getInstance();
    }

    public String getState() {
        return state;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setState(String onlineState) {
        // Null or empty input fails first, so matches is never called on null. Anything that does
        // not fit ProtocolConst.ONLINE_STATE_PATTERN also throws IllegalArgumentException and
        // leaves state unchanged.
        if (TextUtils.isEmpty(onlineState) ||
                !onlineState.matches(ProtocolConst.ONLINE_STATE_PATTERN)) {
            throw new IllegalArgumentException("Invalid device onlineState:" + onlineState);
        }
        // a failed connection is reported as offline
        if (onlineState.equals("CONNECT_FAILED")) {
            onlineState = "OFFLINE";
        }

        this.state = onlineState;

        // The stored value always carries the STATUS_ prefix: an accepted CONNECT_FAILED ends as
        // STATUS_OFFLINE, and getState returns that prefixed form.
        this.state = "STATUS_" + state;
    }

    @Override
    public String toString() {
        return "DeviceStateNotify{" +
                super.toString() +
                ", state=" + state +
                ", errNo=" + errNo +
                '}';
    }
}
