/*
 * The model arrives asynchronously, wrapped in UpDeviceResult with an untyped Object payload.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.common.UpDeviceResult;

import io.reactivex.Observable;

/**
 * 设备资源：按设备 id 取设备的应用功能模型。
 */
public interface UpDeviceResourceManager {

    Observable<UpDeviceResult<Object>> getAppFuncModelWithDeviceId(String deviceId);
}
