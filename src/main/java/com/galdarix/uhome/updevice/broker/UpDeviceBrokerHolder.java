/*
 * Exposes a single accessor, getBroker, for the broker an object holds.
 */
package com.galdarix.uhome.updevice.broker;

/**
 * 持有设备中间人的对象。
 */
public interface UpDeviceBrokerHolder {

    UpDeviceBroker getBroker();
}
