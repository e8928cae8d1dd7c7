/*
 * Carries a cloud notice that a device was deleted, bound from the JSON keys module, devId, errNo
 * and reason. Dispatch goes through getNotifyHandler, which supplies a DeviceDelHandler to act on
 * it.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.handler.DeviceDelHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceDelNotify extends BasicNotify {
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "devId")
    private String devId;
    /**
     * errNo and reason are ints, so they read 0 when never set.
     */
    @JSONField(name = "errNo")
    private int errNo;
    @JSONField(name = "reason")
    private int reason;

    public DeviceDelNotify() {
    }

    public String getDevId() {
        return devId;
    }

    public int getErrNo() {
        return errNo;
    }

    public String getModule() {
        return module;
    }

    /**
     * Returns a new DeviceDelHandler on every call, so no handler instance is shared between
     * notices.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new DeviceDelHandler();
    }

    public int getReason() {
        return reason;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "DeviceDelNotify{" +
                "module='" + module + '\'' +
                ", devId='" + devId + '\'' +
                ", errNo=" + errNo +
                ", reason=" + reason +
                '}';
    }
}
