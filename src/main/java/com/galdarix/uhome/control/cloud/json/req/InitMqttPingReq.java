/*
 * Holds the settings for the request tagged init_mqtt_ping_req: a module name, a normal and a
 * quick time interval, a receive timeout and a trigger count. It extends BasicReq directly, unlike
 * the requests built on BasicDeviceReq. Each setter stores its value as given, with no range
 * checks, and toString prints all five fields in declaration order.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class InitMqttPingReq extends BasicReq {
    @JSONField(name = "module")
    private String module;
    /**
     * Like the other int settings below, stays 0 until its setter runs.
     */
    @JSONField(name = "normalTimeInterval")
    private int normalTimeInterval;
    @JSONField(name = "quickTimeInterval")
    private int quickTimeInterval;
    @JSONField(name = "recvTimeout")
    private int recvTimeout;
    @JSONField(name = "triggerCount")
    private int triggerCount;

    public String getModule() {
        return module;
    }

    public int getNormalTimeInterval() {
        return normalTimeInterval;
    }

    public int getQuickTimeInterval() {
        return quickTimeInterval;
    }

    public int getRecvTimeout() {
        return recvTimeout;
    }

    public int getTriggerCount() {
        return triggerCount;
    }

    @Override
    public String protocol() {
        return "init_mqtt_ping_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setNormalTimeInterval(int normalTimeInterval) {
        this.normalTimeInterval = normalTimeInterval;
    }

    public void setQuickTimeInterval(int quickTimeInterval) {
        this.quickTimeInterval = quickTimeInterval;
    }

    public void setRecvTimeout(int recvTimeout) {
        this.recvTimeout = recvTimeout;
    }

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    @Override
    public String toString() {
        // A null module prints as the text null; the ints print as plain numbers.
        final StringBuilder sb = new StringBuilder("InitMqttPingReq{");
        sb.append("module='").append(module).append('\'');
        sb.append(", normalTimeInterval=").append(normalTimeInterval);
        sb.append(", quickTimeInterval=").append(quickTimeInterval);
        sb.append(", recvTimeout=").append(recvTimeout);
        sb.append(", triggerCount=").append(triggerCount);
        sb.append('}');
        return sb.toString();
    }
}
