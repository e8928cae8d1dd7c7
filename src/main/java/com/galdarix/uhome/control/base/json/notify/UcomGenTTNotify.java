/*
 * Holds a message for a sub-module handler: the module name, an integer business type, a data
 * string and a device id, read from the module, tt_bizType, tt_data and devId keys.
 * getNotifyHandler returns a new SubModuleHandler on each call.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.listener.SubModuleHandler;

public class UcomGenTTNotify extends BasicNotify {

    @JSONField(name = "module")
    private String module;
    /**
     * The JSON keys use the tt_ prefix with underscores while the fields are camel case; the
     * annotation joins the two.
     */
    @JSONField(name = "tt_bizType")
    private int ttBizType;
    @JSONField(name = "tt_data")
    private String ttData;
    @JSONField(name = "devId")
    private String devId;


    public String getDevId() {
        return devId;
    }

    public String getModule() {
        return module;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new SubModuleHandler();
    }

    public int getTtBizType() {
        return ttBizType;
    }

    public String getTtData() {
        return ttData;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTtBizType(int ttBizType) {
        this.ttBizType = ttBizType;
    }

    public void setTtData(String ttData) {
        this.ttData = ttData;
    }

    @Override
    public String toString() {
        return "UcomGenTTNotify{" +
                "module='" + module + '\'' +
                ", ttBizType=" + ttBizType +
                ", ttData='" + ttData + '\'' +
                ", devId='" + devId + '\'' +
                '}';
    }
}
