/*
 * Binds handle, resId and event from a cloud resource-change push. The notice is handed to a new
 * ResourceEventHandler via getNotifyHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.ResourceEventHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * < 云端设备资源变更推送消息体
 */
public class ResourceEventNotify extends BasicNotify {
    /**
     * < 注册资源变更事件时的handle
     */
    @JSONField(name = "handle")
    private long handle;

    /**
     * < 变更的设备ID
     */
    @JSONField(name = "resId")
    private String resId;

    /**
     * < 事件ID，0 为上线，1 为下线，2 为删除
     */
    @JSONField(name = "event")
    private int event;

    public ResourceEventNotify() {
    }

    /**
     * A plain int. Nothing here checks it against the values listed for the field, so other
     * numbers pass through as given.
     */
    public int getEvent() {
        return event;
    }

    public long getHandle() {
        return handle;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Each call returns a new handler instance.
        return new ResourceEventHandler();
    }

    public String getResId() {
        return resId;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        // resId is printed unquoted, so a null id shows as null.
        return "ResourceEventNotify{" +
                "handle=" + handle +
                ", resId=" + resId +
                ", event=" + event +
                '}';
    }
}
