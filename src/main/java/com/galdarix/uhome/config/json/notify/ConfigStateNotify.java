/*
 * Holds the fields of a configuration-state notification: Wi-Fi MAC, cloud device ID, a result
 * code and the bind channel type, each decoded from the JSON key given in its @JSONField
 * annotation. getNotifyHandler hands every decoded message to a new ConfigStateHandler.
 */
package com.galdarix.uhome.config.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.config.ConfigStateHandler;

public class ConfigStateNotify extends BasicNotify {

    @JSONField(name = "wifiMAC")
    private String wifiMac;
    @JSONField(name = "uplusID")
    private String uplusId;
    /**
     * Both code and bindChannelType are primitive ints, so neither can be null, and a value of 0
     * cannot be told apart from a field that was never assigned.
     */
    @JSONField(name = "code")
    private int code;
    //绑定通道，用于区分是蓝牙还是softAp通道
    @JSONField(name = "bindChannelType")
    private int bindChannelType;


    public int getBindChannelType() {
        return bindChannelType;
    }

    public int getCode() {
        return code;
    }

    /**
     * A new ConfigStateHandler is created on each call rather than shared.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new ConfigStateHandler();
    }

    public String getUplusId() {
        return uplusId;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setBindChannelType(int bindChannelType) {
        this.bindChannelType = bindChannelType;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Only wifiMac, uplusId and code appear in this text; bindChannelType is not printed.
     */
    @Override
    public String toString() {
        return "ConfigStateNotify{" +
                "wifiMac='" + wifiMac + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", code=" + code +
                '}';
    }
}
