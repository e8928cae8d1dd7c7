/*
 * Bean for a device's online bind result, mapped to JSON by the names in each JSONField
 * annotation. Some fields are public and others private, but each has a getter and setter and
 * appears in toString.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.json.annotation.JSONField;

public class BindOnlineResult {

    @JSONField(name = "bts")
    public long bts;
    /**
     * 设备id
     */
    @JSONField(name = "deviceId")
    public String deviceId;
    /**
     * 设备在线状态
     */
    @JSONField(name = "onLine")
    public int onLine;
    /**
     * 用户Id
     */
    @JSONField(name = "uplusID")
    public String uplusId;

    /**
     * 设备名称
     */
    @JSONField(name = "deviceName")
    private String deviceName;

    /**
     * Plain string taken from the pid key; nothing here parses it.
     */
    @JSONField(name = "pid")
    private String pid;

    @JSONField(name = "df")
    private String df;


    public long getBts() {
        return bts;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDf() {
        return df;
    }

    /**
     * The online state stays an int as received rather than a boolean.
     */
    public int getOnLine() {
        return onLine;
    }

    public String getPid() {
        return pid;
    }

    /**
     * The Java field is uplusId while the JSON key is uplusID, so renaming the field does not
     * change the wire name.
     */
    public String getUplusId() {
        return uplusId;
    }

    public void setBts(long bts) {
        this.bts = bts;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDf(String df) {
        this.df = df;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        return "BindOnlineResult{" +
                "bts=" + bts +
                ", deviceId='" + deviceId + '\'' +
                ", onLine=" + onLine +
                ", uplusId='" + uplusId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", pid='" + pid + '\'' +
                ", df='" + df + '\'' +
                '}';
    }
}
