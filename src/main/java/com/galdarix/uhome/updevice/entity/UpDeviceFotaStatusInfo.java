/*
 * Board firmware upgrade status code with its error text.
 */
package com.galdarix.uhome.updevice.entity;

/**
 * 底板固件升级状态。
 */
public interface UpDeviceFotaStatusInfo {

    int getUpgradeStatus();

    String getUpgradeErrInfo();
}
