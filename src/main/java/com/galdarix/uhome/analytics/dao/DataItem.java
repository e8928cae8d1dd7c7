/*
 * Holds one stored analytics record: a row id, a session, raw content bytes, a uid, a cmd code, a
 * send flag and a list of EventHeader key/value pairs. It has only plain getters and setters. No
 * value is validated or copied, so the byte array and the header list are shared by reference with
 * whoever sets them.
 */
package com.galdarix.uhome.analytics.dao;

import java.util.Arrays;
import java.util.List;

/**
 * 存储数据实体类
 */
public class DataItem {
    /**
     * Database item_id.
     */
    private int itemId;

    private long session;

    private byte[] contentData;

    private String uid;

    private int cmd;
    /**
     * tag for already send to server.
     */
    private int sendFlag;

    /**
     * Header rows for this item. Each EventHeader carries its own itemId, and nothing in this
     * class keeps that id in step with this item's itemId.
     */
    private List<EventHeader> headers;
    public int getItemId() {
        return itemId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getSession() {
        return session;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getContentData() {
        return contentData;
    }

    public void setContentData(byte[] contentData) {
        this.contentData = contentData;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setHeaders(List<EventHeader> headers) {
        this.headers = headers;
    }

    public List<EventHeader> getHeaders() {
        return headers;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    @Override
    public String toString() {
        // Prints contentData in full via Arrays.toString, so the text grows with the payload size.
        return "DataItem{" +
                "item_id=" + itemId +
                ", session=" + session +
                ", contentData=" + Arrays.toString(contentData) +
                ", uid='" + uid + '\'' +
                ", cmd=" + cmd +
                ", sendFlag=" + sendFlag +
                ", headers=" + headers +
                '}';
    }
}
