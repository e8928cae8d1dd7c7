/*
 * A notify model carrying a device id and an int online flag from the JSON keys devId and
 * isOnline; getNotifyHandler passes it to a new DeviceCloudOnlineStateHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DeviceCloudOnlineStateHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Online state of a device as the cloud sees it.
 */
public class DeviceCloudOnlineStateNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;

    /**
     * An int rather than a boolean, with the getter named after the key as getIsOnline; a missing
     * key reads as 0.
     */
    @JSONField(name = "isOnline")
    private int isOnline;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // A fresh handler per call, so no handler state carries over between notifies.
        return new DeviceCloudOnlineStateHandler();
    }

    @Override
    public String toString() {
        return "DeviceCloudOnlineStateNotify{" +
                super.toString() +
                ", devId='" + devId + '\'' +
                ", isOnline=" + isOnline +
                '}';
    }
}
