/*
 * Holds a device's answer to pass-through data as parsed from JSON: its device id, tt_bizType and
 * the tt_data string. Through getNotifyHandler it gives the receive path the handler that acts on
 * it, which works the same way as the request notification.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.handler.UcomGenTTRespNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * A device's answer to pass-through data.
 */
public class UcomGenTTRespNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "tt_bizType")
    private int tt_bizType;
    @JSONField(name = "tt_data")
    private String tt_data;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getTt_bizType() {
        return tt_bizType;
    }

    public void setTt_bizType(int tt_bizType) {
        this.tt_bizType = tt_bizType;
    }

    public String getTt_data() {
        return tt_data;
    }

    public void setTt_data(String tt_data) {
        this.tt_data = tt_data;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Each call returns a fresh handler instance, so nothing is shared between answers.
        return new UcomGenTTRespNotifyHandler();
    }

    @Override
    public String toString() {
        // This answer carries no sn or traceId, so toString shows only these three values.
        return "UcomGenTTRespNotify{devId=" + devId + ", tt_bizType=" + tt_bizType + ", tt_data=" + tt_data + '}';
    }
}
