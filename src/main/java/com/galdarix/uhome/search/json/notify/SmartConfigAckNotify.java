/*
 * Holds the fields of a smart-config acknowledgement, each bound through @JSONField to its JSON
 * key, and getNotifyHandler returns a new SmartConfigAckHandler on every call. The accessors only
 * store and return values.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.SmartConfigAckHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 设备配网确认通知
 */
public class SmartConfigAckNotify extends BasicNotify {

    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "ip")
    private String ip;
    @JSONField(name = "uplusId")
    private String uplusId;
    /**
     * An int bound to "seed". If nothing sets it, it stays 0, like secVer and configMode.
     */
    @JSONField(name = "seed")
    private int seed;
    @JSONField(name = "secVer")
    private int secVer;

    @JSONField(name = "configMode")
    private int configMode;


    /**
     * Bound to its own "realDevId" key and kept apart from devId, so the two fields can hold
     * different identifiers.
     */
    @JSONField(name = "realDevId")
    private String realDevId;

    public int getConfigMode() {
        return configMode;
    }

    public String getDevId() {
        return devId;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Builds a fresh handler on each call, so no handler object is shared between calls here,
        // unlike DeviceUpdateNotify.
        return new SmartConfigAckHandler();
    }

    public String getRealDevId() {
        return realDevId;
    }

    public int getSecVer() {
        return secVer;
    }

    public int getSeed() {
        return seed;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRealDevId(String realDevId) {
        this.realDevId = realDevId;
    }

    public void setSecVer(int secVer) {
        this.secVer = secVer;
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }


    @Override
    public String toString() {
        // Prints the seven fields in declaration order. String values are quoted and ints are not.
        return "SmartConfigAckNotify{" +
            "devId='" + devId + '\'' +
            ", ip='" + ip + '\'' +
            ", uplusId='" + uplusId + '\'' +
            ", seed=" + seed +
            ", secVer=" + secVer +
            ", configMode=" + configMode +
            ", realDevId='" + realDevId + '\'' +
            '}';
    }
}
