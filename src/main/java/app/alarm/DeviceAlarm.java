/*
 * Serializable alarm record with a required name, a value, a timestamp held as a string and a
 * numeric id that defaults to 0. The constructors route the name through setName and, unless one
 * is passed, take the timestamp from TimeUtil.getRunTime().
 */
package app.alarm;

import android.text.TextUtils;

import com.galdarix.library.common.util.TimeUtil;

import java.io.Serializable;

public class DeviceAlarm implements Serializable{

    /**
     * 告警名字
     */
    public String name;

    /**
     * 告警值
     */
    public String value;

    /**
     * 告警刷新时间
     */
    public String timestamp;

    public long uniqueId = 0;

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.format(
                "DeviceAlarm[name=%s,value=%s,timestamp=%s,uniqueId=%s]",
                name, value, timestamp, uniqueId);
    }

    public void setName(String name) {
        // Null or empty names throw IllegalArgumentException, so the constructors that take a name
        // fail before any field is set.
        if (TextUtils.isEmpty(name)){
            throw new IllegalArgumentException("mName is empty");
        }
        this.name = name;
    }

    public DeviceAlarm(String name, String value) {
        setName(name);
        setValue(value);
        // The run time is stored as its decimal string.
        this.timestamp = String.valueOf(TimeUtil.getRunTime());
        this.uniqueId = 0;
    }

    public DeviceAlarm(String name, String value, long uniqueId) {
        setName(name);
        setValue(value);
        this.timestamp = String.valueOf(TimeUtil.getRunTime());
        this.uniqueId = uniqueId;
    }

    public DeviceAlarm(String name, String value, String timestamp) {
        setName(name);
        setValue(value);
        this.timestamp = timestamp;
        this.uniqueId = 0;
    }

    public DeviceAlarm() {
        // Leaves name, value and timestamp null, skipping the setName check.
        uniqueId = 0;
    }
}
