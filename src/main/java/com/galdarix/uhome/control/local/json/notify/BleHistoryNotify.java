/*
 * Carries a batch of device history delivered as a notification: the device id, the batch's
 * position given as currentCount out of totalCount, and the data itself as a single string.
 * getNotifyHandler pairs the notification with a BleNotifyHandler, and toString prints all four
 * values.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.BleNotifyHandler;

public class BleHistoryNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;

    /**
     * currentCount and totalCount are ints, so a notification lacking these keys reads as 0 for
     * both.
     */
    @JSONField(name = "currentCount")
    private int currentCount;

    @JSONField(name = "totalCount")
    private int totalCount;

    @JSONField(name = "historyData")
    private String historyData;

    /**
     * A fresh handler is created on every call, so no handler instance is shared between calls
     * through this method.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new BleNotifyHandler();
    }

    public String getDevId() {
        return devId;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getHistoryData() {
        return historyData;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHistoryData(String historyData) {
        this.historyData = historyData;
    }

    @Override
    public String toString() {
        return "BleHistoryNotify{" +
                "devId='" + devId + '\'' +
                ", currentCount='" + currentCount + '\'' +
                ", totalCount='" + totalCount + '\'' +
                ", historyData='" + historyData + '\'' +
                '}';
    }
}
