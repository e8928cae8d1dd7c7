/*
 * Board firmware upgrade as three asynchronous calls: check whether an upgrade is available, start
 * it, and fetch its progress status, each wrapped in a result.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;

import io.reactivex.Observable;

/**
 * 底板固件升级。
 */
public interface UpDeviceFota {

    Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess();

    Observable<UpDeviceResult<String>> startBoardFota();

    Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess();
}
