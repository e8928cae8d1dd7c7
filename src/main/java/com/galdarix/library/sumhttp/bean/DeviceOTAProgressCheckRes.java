/*
 * Holds three values parsed from the cloud's progress answer: an int upgrading flag, a trace id
 * and an upgrade status string, each under its own JSON key. The bean has no logic; callers read
 * the getters.
 */
package com.galdarix.library.sumhttp.bean;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A device's FOTA progress as the cloud reports it.
 */
public class DeviceOTAProgressCheckRes {

    /**
     * Kept as an int, not a boolean, so it holds whatever number the JSON carries; it is 0 until
     * set.
     */
    @JSONField(name = "devIsUpgrading")
    private int devIsUpgrading;
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "upgradeStatus")
    private String upgradeStatus;

    public int getDevIsUpgrading() {
        return devIsUpgrading;
    }

    public void setDevIsUpgrading(int devIsUpgrading) {
        this.devIsUpgrading = devIsUpgrading;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(String upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    @Override
    public String toString() {
        return "DeviceOTAProgressCheckRes{devIsUpgrading=" + devIsUpgrading + ", traceId=" + traceId + ", upgradeStatus=" + upgradeStatus + '}';
    }
}
