/*
 * Carries a device id and its real-time data from a notification and routes them to a new
 * BleNotifyHandler; the data stays one unparsed string.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import ble.handler.BleNotifyHandler;

public class BleRealTimeNotify extends BasicNotify {
    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "realTimeData")
    private String realTimeData;

    public String getDevId() {
        return devId;
    }

    /**
     * Returns a fresh handler on each call rather than a shared one.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new BleNotifyHandler();
    }

    public String getRealTimeData() {
        return realTimeData;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setRealTimeData(String realTimeData) {
        this.realTimeData = realTimeData;
    }
}
