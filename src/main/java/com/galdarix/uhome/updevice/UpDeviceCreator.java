/*
 * Builds a device for a given sn by asking each registered factory in the order it was added, then
 * the fallback factory, and finally constructing an UpCommonDevice when all of them return null,
 * so create never returns null. The registration methods and the lookup share the instance lock,
 * so the list and the fallback cannot change while a lookup is walking them.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpCommonDevice;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 设备工厂管理器，用来管理多个设备工厂，依次尝试各工厂创建设备
 */
public class UpDeviceCreator implements UpDeviceFactory {

    /**
     * Duplicates are rejected in append by equals, so each factory is asked at most once per
     * lookup.
     */
    private final List<UpDeviceFactory> factories = new ArrayList<>();
    /**
     * May be null, in which case tryCreate skips it and create falls through to UpCommonDevice.
     */
    private UpDeviceFactory fallbackFactory;

    synchronized void append(UpDeviceFactory factory) {
        if (factory == null) {
            return;
        }
        if (!factories.contains(factory)) {
            factories.add(factory);
        }
    }

    synchronized void remove(UpDeviceFactory factory) {
        factories.remove(factory);
    }

    synchronized void setFallbackFactory(UpDeviceFactory fallbackFactory) {
        this.fallbackFactory = fallbackFactory;
    }

    /**
     * The first non-null result wins: with factories A then B, where A returns null and B returns
     * a device, B's device is returned and the fallback is never called. The factory argument is
     * passed unchanged to every candidate.
     */
    private synchronized UpDevice tryCreate(String sn, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        UpDevice device = null;
        if (!factories.isEmpty()) {
            Iterator<UpDeviceFactory> iterator = factories.iterator();
            while (iterator.hasNext()) {
                device = iterator.next().create(sn, info, broker, factory, scheduler);
                if (device != null) {
                    break;
                }
            }
        }
        if (device == null) {
            if (fallbackFactory != null) {
                device = fallbackFactory.create(sn, info, broker, factory, scheduler);
            }
        }
        return device;
    }

    @Override
    public UpDevice create(String sn, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        UpDevice device = tryCreate(sn, info, broker, factory, scheduler);
        if (device == null) {
            device = new UpCommonDevice(sn, info, broker, factory, scheduler);
        }
        return device;
    }
}
