/*
 * Device with only what UpDeviceBase does: its prepare and release hooks keep the default
 * immediate success, so preparing is the broker attach alone.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

/**
 * 通用设备：只连接设备，没有连接之外的准备。没有工厂能创建设备时使用它。
 */
public class UpCommonDevice extends UpDeviceBase {

    public UpCommonDevice(String uniqueId, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        super(uniqueId, info, broker, factory, scheduler);
    }
}
