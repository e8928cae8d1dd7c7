/*
 * Models a device-bind push and routes it to DeviceBindHandler. It adds type id, token, sleep
 * state, temporary device id, device name and pid to whatever BasicDeviceNotify provides.
 * setTypeId is the only validating setter: it refuses a null or empty type id, so any code that
 * fills this object through setters must supply one.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.notify.BasicDeviceNotify;
import com.galdarix.uhome.control.cloud.handler.DeviceBindHandler;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

public class DeviceBindNotify extends BasicDeviceNotify {

    @JSONField(name = "typeId")
    private String typeId;
    @JSONField(name = "token")
    private String token;
    /**
     * sleepState is a primitive int, so a missing value and 0 look the same.
     */
    @JSONField(name = "sleepState")
    private int sleepState;
    @JSONField(name = "deviceTmpId")
    private String deviceTmpId;
    @JSONField(name = "deviceName")
    private String deviceName;
    @JSONField(name = "pid")
    private String pid;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTmpId() {
        return deviceTmpId;
    }

    /**
     * Returns a newly built DeviceBindHandler on each call.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new DeviceBindHandler();
    }

    public String getPid() {
        return pid;
    }

    public int getSleepState() {
        return sleepState;
    }

    public String getToken() {
        return token;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTmpId(String deviceTmpId) {
        this.deviceTmpId = deviceTmpId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so setTypeId(null) and setTypeId("") both
     * throw IllegalArgumentException before the assignment and leave the previous typeId
     * unchanged. The message mentions only null.
     */
    public void setTypeId(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            throw new IllegalArgumentException("typeId should not be null");
        }
        this.typeId = typeId;
    }

    /**
     * Prints only the fields declared in this class; nothing held by BasicDeviceNotify appears in
     * the output.
     */
    @Override
    public String toString() {
        return "DeviceBindNotify{" +
                "typeId='" + typeId + '\'' +
                ", token='" + token + '\'' +
                ", sleepState=" + sleepState +
                ", deviceTmpId='" + deviceTmpId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", pid='" + pid + '\'' +
                '}';
    }

}
