/*
 * Immutable status of a board firmware upgrade as an integer code and error text, readable through
 * the UpDeviceFotaStatusInfo interface.
 */
package com.galdarix.uhome.updevice.entity.impl;

import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;

/**
 * 底板固件的升级状态。
 */
public class DeviceFotaStatusInfo implements UpDeviceFotaStatusInfo {

    private final int upgradeStatus;
    private final String upgradeErrInfo;

    public DeviceFotaStatusInfo(int upgradeStatus, String upgradeErrInfo) {
        this.upgradeStatus = upgradeStatus;
        this.upgradeErrInfo = upgradeErrInfo;
    }

    @Override
    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    @Override
    public String getUpgradeErrInfo() {
        return upgradeErrInfo;
    }

    @Override
    public String toString() {
        // Both values appear in the string form, and a null error text prints as 'null'.
        return "DeviceFotaStatusInfo{upgradeStatus=" + upgradeStatus + ", upgradeErrInfo='" + upgradeErrInfo + "'}";
    }
}
