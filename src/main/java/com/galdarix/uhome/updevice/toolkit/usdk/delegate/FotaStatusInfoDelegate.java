/*
 * Read-only view of a baseboard firmware upgrade's progress, as an integer status plus error text.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 底板固件的升级状态。
 */
public interface FotaStatusInfoDelegate {

    int getUpgradeStatus();

    String getUpgradeErrInfo();
}
