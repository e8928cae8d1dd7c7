/*
 * Binds the handle, transId and status keys from a cloud connection-state push. The notice is
 * handed to a new ResourceConnectStateHandler through getNotifyHandler.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.ResourceConnectStateHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * < 云端连接状态反馈推送消息体
 */
public class ResourceConnectStateNotify extends BasicNotify {
    /**
     * < 注册连接回调时的handle
     */
    @JSONField(name = "handle")
    private long handle;

    /**
     * < 当前设备的分配的云端服务器的地址
     */
    @JSONField(name = "transId")
    private String transId;

    /**
     * < 当前的连接状态
     */
    @JSONField(name = "status")
    private int status;

    public ResourceConnectStateNotify() {
    }

    /**
     * A long, so handle values beyond int range pass through unchanged.
     */
    public long getHandle() {
        return handle;
    }

    /**
     * Each call returns a fresh handler; the notice itself holds only the three parsed values.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new ResourceConnectStateHandler();
    }

    public int getStatus() {
        return status;
    }

    public String getTransId() {
        return transId;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    @Override
    public String toString() {
        // transId is printed without quotes, unlike the string fields of most other notices here.
        return "ResourceConnectStateNotify{" +
                "handle=" + handle +
                ", transId=" + transId +
                ", status=" + status +
                '}';
    }
}
