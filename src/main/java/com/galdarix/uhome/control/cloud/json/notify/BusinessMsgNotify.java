/*
 * Wraps a single nested "info" object, parsed as SlaveDeviceBindInfo, and routes the notify to
 * BusinessMsgHandler. Its toString depends on that object's own toString.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.BusinessMsgHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BusinessMsgNotify extends BasicNotify {

    @JSONField(name = "info")
    private SlaveDeviceBindInfo info;

    public SlaveDeviceBindInfo getInfo() {
        return info;
    }

    /**
     * A new BusinessMsgHandler is built on each call.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new BusinessMsgHandler();
    }

    public void setInfo(SlaveDeviceBindInfo info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "BusinessMsgNotify{" +
                "info=" + info +
                '}';
    }

}
