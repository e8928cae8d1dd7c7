/*
 * Module upgrade: one call asks whether an upgrade is needed, the other runs it and reports its
 * status.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;

import io.reactivex.Observable;

/**
 * 模块升级。
 */
public interface UpDeviceOta {

    Observable<UpDeviceResult<Boolean>> isModuleNeedOta();

    Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA();
}
