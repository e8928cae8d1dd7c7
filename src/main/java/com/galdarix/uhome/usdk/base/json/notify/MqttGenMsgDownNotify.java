/*
 * Models an incoming downstream message notification with a trace id, business type, data format
 * and data string. Each field is bound to a JSON key by its annotation. When dispatched, the
 * notification supplies a MqttGenMsgDownNotifyHandler to process it.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.MqttGenMsgDownNotifyHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class MqttGenMsgDownNotify extends BasicNotify {

    @JSONField(name = "trace")
    private String mTrace;
    @JSONField(name = "businType")
    private int mBusinType;
    @JSONField(name = "dataFmt")
    private String mDataFmt;
    @JSONField(name = "data")
    private String mData;

    public String getTrace() {
        return mTrace;
    }

    public void setTrace(String mTrace) {
        this.mTrace = mTrace;
    }

    public int getBusinType() {
        return mBusinType;
    }

    public void setBusinType(int mBusinType) {
        this.mBusinType = mBusinType;
    }

    public String getDataFmt() {
        return mDataFmt;
    }

    public void setDataFmt(String mDataFmt) {
        this.mDataFmt = mDataFmt;
    }

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Builds a fresh handler on every call, so no handler state is shared between
        // notifications.
        return new MqttGenMsgDownNotifyHandler();
    }

    @Override
    public String toString() {
        // Prints data, the format and the trace in declaration order, quoting the string fields.
        final StringBuffer sb = new StringBuffer("MqttGenMsgDownNotify{");
        sb.append("mTrace='").append(mTrace).append('\'');
        sb.append(", mBusinType=").append(mBusinType);
        sb.append(", mDataFmt='").append(mDataFmt).append('\'');
        sb.append(", mData='").append(mData).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
