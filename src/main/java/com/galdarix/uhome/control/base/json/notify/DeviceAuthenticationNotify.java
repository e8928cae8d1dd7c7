/*
 * Holds the result of a device authentication report, a device id and an error number read from
 * the devId and errNo keys, and passes it to a DeviceAuthHandler. Unlike the attribute and alarm
 * notifications, it extends BasicNotify directly.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.listener.DeviceAuthHandler;

public class DeviceAuthenticationNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "errNo")
    private int errNo;


    public String getDevId() {
        return devId;
    }

    public int getErrNo() {
        return errNo;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // A new handler is built on every call rather than taken from a shared instance.
        return new DeviceAuthHandler();
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    @Override
    public String toString() {
        return "DeviceAuthenticationNotify{" +
                "devId='" + devId + '\'' +
                ", errNo=" + errNo +
                '}';
    }
}
