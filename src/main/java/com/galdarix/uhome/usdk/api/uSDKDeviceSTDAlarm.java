/*
 * Alarm record mapped to JSON under the names code, lastAlarm and timestamp, with plain getters
 * and setters.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.json.annotation.JSONField;

public class uSDKDeviceSTDAlarm {

    @JSONField(name = "code")
    private String code;
    /**
     * Same type as its holder, so alarms can chain to earlier ones; toString prints this nested
     * alarm too, so a long chain gives a long string.
     */
    @JSONField(name = "lastAlarm")
    private uSDKDeviceSTDAlarm lastAlarm;
    @JSONField(name = "timestamp")
    private long timestamp;

    public String getCode() {
        return code;
    }

    public uSDKDeviceSTDAlarm getLastAlarm() {
        return lastAlarm;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLastAlarm(uSDKDeviceSTDAlarm lastAlarm) {
        this.lastAlarm = lastAlarm;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("uSDKDeviceSTDAlarm{");
        sb.append("code='").append(code).append('\'');
        sb.append(", lastAlarm=").append(lastAlarm);
        // The timestamp is quoted in the output even though it is a number.
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
