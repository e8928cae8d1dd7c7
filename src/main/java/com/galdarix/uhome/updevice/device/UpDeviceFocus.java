/*
 * Asynchronous calls that move a device into or out of focus, each emitting a Boolean result.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

/**
 * 设备聚焦与取消聚焦。
 */
public interface UpDeviceFocus {

    Observable<UpDeviceResult<Boolean>> inFocus();

    Observable<UpDeviceResult<Boolean>> outFocus();
}
