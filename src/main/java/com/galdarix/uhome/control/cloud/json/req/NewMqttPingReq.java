/*
 * Holds the settings for the request tagged new_mqtt_ping_req: a module name, a time interval, a
 * receive timeout and a retry count, extending BasicReq directly. The int settings stay 0 until
 * their setters run, and none of the setters check ranges.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class NewMqttPingReq extends BasicReq {
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "timeInterval")
    private int timeInterval;
    @JSONField(name = "recvTimeout")
    private int recvTimeout;
    @JSONField(name = "retryCount")
    private int retryCount;

    public String getModule() {
        return module;
    }

    public int getRecvTimeout() {
        return recvTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    @Override
    public String protocol() {
        return "new_mqtt_ping_req";
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setRecvTimeout(int recvTimeout) {
        this.recvTimeout = recvTimeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    @Override
    public String toString() {
        // Lists module, time interval, receive timeout and retry count in that order; a null
        // module appears as the text null.
        final StringBuilder sb = new StringBuilder("NewMqttPingReq{");
        sb.append("module='").append(module).append('\'');
        sb.append(", timeInterval=").append(timeInterval);
        sb.append(", recvTimeout=").append(recvTimeout);
        sb.append(", retryCount=").append(retryCount);
        sb.append('}');
        return sb.toString();
    }
}
