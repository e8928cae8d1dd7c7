/*
 * Asynchronous queries for a device's network quality details and the kind of network it is
 * currently reached over.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetWorkQualityInfo;

import io.reactivex.Observable;

/**
 * 设备的网络质量与网络类型。
 */
public interface UpDeviceNetWorkQuality {

    Observable<UpDeviceResult<DeviceNetWorkQualityInfo>> getNetworkQuality();

    Observable<UpDeviceResult<UpDeviceNetType>> getNetType();
}
