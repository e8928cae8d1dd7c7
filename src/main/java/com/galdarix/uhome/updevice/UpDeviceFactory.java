/*
 * Implementations receive the id, info, broker, scheduler and a factory from the caller; the
 * interface itself says nothing about how each is used.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

/**
 * 设备工厂：按设备信息创建设备对象，不支持时返回 null。
 */
public interface UpDeviceFactory {

    UpDevice create(String uniqueId, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler);
}
