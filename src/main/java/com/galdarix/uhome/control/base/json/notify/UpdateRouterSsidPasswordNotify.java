/*
 * Carries the state of a router SSID and password update for one device: a BLE device id and four
 * ints for progress, result, state and state code, on top of the device id and module from
 * BasicDeviceNotify. getNotifyHandler passes it to a new RouterSsidPasswordHandler.
 * RouterSsidPasswordEvent has the same devId, bleDevId and four int fields, but no JSON names and
 * no module.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;

import app.listener.RouterSsidPasswordHandler;

/**
 * Progress of updating a device's router SSID and password over BLE.
 */
public class UpdateRouterSsidPasswordNotify extends BasicDeviceNotify {

    @JSONField(name = "bleDevId")
    private String bleDevId;

    /**
     * The four ints default to 0, so an unset progress, result, state or stateCode reads the same
     * as 0.
     */
    @JSONField(name = "progress")
    private int progress;

    @JSONField(name = "result")
    private int result;

    @JSONField(name = "state")
    private int state;

    @JSONField(name = "stateCode")
    private int stateCode;

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        // Returns a fresh handler on each call.
        return new RouterSsidPasswordHandler();
    }

    @Override
    public String toString() {
        return "UpdateRouterSsidPasswordNotify{" +
                super.toString() +
                ", bleDevId='" + bleDevId + '\'' +
                ", progress=" + progress +
                ", result=" + result +
                ", state=" + state +
                ", stateCode=" + stateCode +
                '}';
    }
}
