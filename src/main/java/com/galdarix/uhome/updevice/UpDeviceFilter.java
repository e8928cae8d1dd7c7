/*
 * accept decides, one device at a time, whether that device passes.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.device.UpDevice;

/**
 * 设备过滤器。
 */
public interface UpDeviceFilter {

    boolean accept(UpDevice upDevice);
}
