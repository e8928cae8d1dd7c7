/*
 * Holds one device-deletion report. Each field is filled from the JSON key named in its JSONField
 * annotation: the module, the device id, an int reason code, an online version and a standard
 * protocol name. getNotifyHandler returns a new DeviceDeleteHandler on every call.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.DeviceDeleteHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class DeviceDeleteNotify extends BasicNotify {
    
    @JSONField(name = "module")
    private String module;
    
    @JSONField(name = "devId")
    private String devId;
    
    /**
     * reason is a raw int code, 0 when the key is absent. This class gives it no meaning.
     */
    @JSONField(name = "reason")
    private int reason;
    
    @JSONField(name = "onlineVer")
    private String onlineVer;
    
    @JSONField(name = "standProtocolName")
    private String standProtocolName;

    public String getDevId() {
        return devId;
    }

    public String getModule() {
        return module;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // A fresh handler each call, so deletions never share handler state.
        return new DeviceDeleteHandler();
    }

    public String getOnlineVer() {
        return onlineVer;
    }

    public int getReason() {
        return reason;
    }

    public String getStandProtocolName() {
        return standProtocolName;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOnlineVer(String onlineVer) {
        this.onlineVer = onlineVer;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setStandProtocolName(String standProtocolName) {
        this.standProtocolName = standProtocolName;
    }

    @Override
    public String toString() {
        // Unlike the other notify classes, strings are printed without quotes, so a null and the
        // text "null" look the same.
        return "DeviceDeleteNotify{" +
                "module=" + module +
                ", devId=" + devId +
                ", reason=" + reason +
                ", onlineVer=" + onlineVer +
                ", standProtocolName=" + standProtocolName +
                '}';
    }
}
