/*
 * Read-only module upgrade progress, given as a float progress value and a UpDeviceOtaStatus.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import com.galdarix.uhome.updevice.entity.UpDeviceOtaStatus;

/**
 * 模块升级进度。
 */
public interface UsdkOtaStatusInfoDelegate {

    float getUpgradeProgress();

    UpDeviceOtaStatus getUpgradeStatus();
}
