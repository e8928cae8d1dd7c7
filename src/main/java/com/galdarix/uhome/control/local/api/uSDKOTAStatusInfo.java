/*
 * Immutable pair of an OTA status and an OTA progress value, both fixed by the constructor and
 * read only through the getters. The constructor stores its arguments without checks, so the
 * status may be null and the float progress may hold any value.
 */
package com.galdarix.uhome.control.local.api;

/**
 * OTA上报信息
 */
public class uSDKOTAStatusInfo {

    /**
     * OTA状态
     */
    private final uSDKOTAStatus upgradeStatus;
    /**
     * OTA进度
     */
    private final float upgradeProgress;

    public uSDKOTAStatusInfo(uSDKOTAStatus upgradeStatus, float upgradeProgress) {
        this.upgradeStatus = upgradeStatus;
        this.upgradeProgress = upgradeProgress;
    }

    public float getUpgradeProgress() {
        return upgradeProgress;
    }

    public uSDKOTAStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    @Override
    public String toString() {
        return "uSDKOTAStatusInfo{" +
                "upgradeStatus=" + upgradeStatus +
                ", upgradeProgress=" + upgradeProgress +
                '}';
    }
}
