/*
 * Joins base info, extras and card data into one device description with update and sub-device
 * cloning.
 */
package com.galdarix.uhome.updevice.entity;

public interface UpDeviceInfo extends UpDeviceBaseInfo, UpDeviceExtras, UpDeviceCard {

    public void updateInfo(UpDeviceInfo deviceInfo);

    UpDeviceInfo cloneForSubDev(UpDeviceBaseInfo innerDeviceInfo);
}
