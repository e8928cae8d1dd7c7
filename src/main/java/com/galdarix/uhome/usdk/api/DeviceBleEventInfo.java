/*
 * Serializable holder for one BLE event's fields, such as device ids, flags, protocol and state,
 * exposed both as public fields and through getters and setters; it does no validation and keeps
 * no other state.
 */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

public class DeviceBleEventInfo  implements Serializable{
    public String name;
    public int type;
    public String devId;
    public String bleDevId;
    public String flags;
    public String protocol;
    public String protVers;
    public int state;

    public int stateCode;
    /**
     * Has a getter but no setter, so it can only be filled by writing the public field directly,
     * and toString does not include it.
     */
    public String ssid;

    public String getSsid() {
        return ssid;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlags() {
        return flags;
    }

    public String getName() {
        return name;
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
     * Joins the fields into one line with string values in single quotes; a null string appears as
     * the text null.
     */
    @Override
    public String toString() {
        return "uSDKDeviceBleEventInfo{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", devId='" + devId + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", flags='" + flags + '\'' +
                ", protocol='" + protocol + '\'' +
                ", protVers='" + protVers + '\'' +
                ", state=" + state +
                ", stateCode=" + stateCode +
                '}';
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getDevId() {
        return devId;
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

    public void setFlags(String flags) {
        this.flags = flags;
    }
}
