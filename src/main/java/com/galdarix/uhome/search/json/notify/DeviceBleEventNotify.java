/*
 * Holds one BLE broadcast event report. Each field is filled from the JSON key named in its
 * JSONField annotation. The event kind comes as an int type with an int state and stateCode, and
 * its payload as a string buf with a separate bufSize. getNotifyHandler returns a new
 * BleEventHandler on every call, and toString prints all eleven fields.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.BleEventHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 设备广播事件上报
 */
public class DeviceBleEventNotify extends BasicNotify {
    
    @JSONField(name = "name")
    private String name;
    
    /**
     * type, state and stateCode are raw ints as reported. This class gives them no meaning or
     * range check.
     */
    @JSONField(name = "type")
    private int type;
    
    @JSONField(name = "devId")
    private String devId;
    
    @JSONField(name = "bleDevId")
    private String bleDevId;
    
    /**
     * flags stays a string and is not parsed into bits here.
     */
    @JSONField(name = "flags")
    private String flags;
    
    @JSONField(name = "protocol")
    private String protocol;
    
    @JSONField(name = "protVers")
    private String protVers;
    
    @JSONField(name = "state")
    private int state;
    
    @JSONField(name = "stateCode")
    private int stateCode;
    
    /**
     * buf and bufSize come from separate keys. Nothing here checks that bufSize matches the length
     * of buf.
     */
    @JSONField(name = "buf")
    private String buf;
    
    @JSONField(name = "bufSize")
    private int bufSize;

    public String getBleDevId() {
        return bleDevId;
    }

    public String getBuf() {
        return buf;
    }

    /**
     * bufSize defaults to 0 when the key is absent, even if buf is set.
     */
    public int getBufSize() {
        return bufSize;
    }

    public String getDevId() {
        return devId;
    }

    public String getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Builds a new handler per call, so no handler state carries over between events.
        return new BleEventHandler();
    }

    public String getProtVers() {
        return protVers;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getState() {
        return state;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getType() {
        return type;
    }
    /**
     * Setters store their values as given. bufSize is not updated when buf changes.
     */
    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setBuf(String buf) {
        this.buf = buf;
    }

    public void setBufSize(int bufSize) {
        this.bufSize = bufSize;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The ints (type, state, stateCode, bufSize) are unquoted, and the strings are quoted.
        return "DeviceBleEventNotify{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", devId='" + devId + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", flags='" + flags + '\'' +
                ", protocol='" + protocol + '\'' +
                ", protVers='" + protVers + '\'' +
                ", state=" + state +
                ", stateCode=" + stateCode +
                ", buf='" + buf + '\'' +
                ", bufSize=" + bufSize +
                '}';
    }
}
