package com.galdarix.uhome.usdk.base.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * A response that reports a device's sleep state and cloud name, product id and data format.
 */
public class BaseSleepStateResp extends BasicResp {

    @JSONField(name = "devId")
    private String devId;
    @JSONField(name = "sleepState")
    private int sleepState;
    @JSONField(name = "deviceName")
    private String deviceName;
    @JSONField(name = "pid")
    private String pid;
    @JSONField(name = "df")
    private String df;

    /** 2000005: the device is already bound; the answer then names its device id. */
    public boolean isDuplicateBind(int errNo) {
        return errNo == 2000005;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getSleepState() {
        return sleepState;
    }

    public void setSleepState(int sleepState) {
        this.sleepState = sleepState;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }
}
