package com.galdarix.uhome.control.base.json;

/**
 * State report for updating a device's router SSID and password, identified by devId and bleDevId.
 * devId and bleDevId are strings; progress, result, state and stateCode are numbers, stored as
 * given with no validation.
 */
public class RouterSsidPasswordEvent {
    public String devId;
    public String bleDevId;
    public int progress;
    public int result;
    public int state;
    public int stateCode;

    public String getBleDevId() {
        return this.bleDevId;
    }

    public String getDevId() {
        return this.devId;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getResult() {
        return this.result;
    }

    public int getState() {
        return this.state;
    }

    public int getStateCode() {
        return this.stateCode;
    }

    @Override
    public String toString() {
        return "UpdateRouterSsidPassword{devId='" + this.devId + "', bleDevId='" + this.bleDevId + "', progress=" + this.progress + ", result=" + this.result + ", state=" + this.state + ", stateCode=" + this.stateCode + "}";
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
