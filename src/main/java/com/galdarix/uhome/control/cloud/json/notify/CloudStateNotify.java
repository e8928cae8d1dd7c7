/*
 * A notify model with the session state as a string and an int error number; getNotifyHandler
 * supplies a fresh CloudStateHandler, and toString chains the BasicNotify fields before both
 * values.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.CloudStateHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Connection state of the cloud (MQTT) session, with the error that caused a change.
 */
public class CloudStateNotify extends BasicNotify {

    @JSONField(name = "state")
    private String state;

    /**
     * A primitive, so a notify without errNo reads as 0.
     */
    @JSONField(name = "errNo")
    private int errNo;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Builds a new handler on every call, so nothing is cached between notifies.
        return new CloudStateHandler();
    }

    @Override
    public String toString() {
        return "CloudStateNotify{" +
                super.toString() +
                ", state='" + state + '\'' +
                ", errNo=" + errNo +
                '}';
    }
}
