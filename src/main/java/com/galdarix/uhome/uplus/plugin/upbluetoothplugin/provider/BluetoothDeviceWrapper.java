package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider;

import android.os.ParcelUuid;

/**
 * What the plugin reads of a classic Bluetooth device.
 */
public interface BluetoothDeviceWrapper {
    String getName();

    String getAddress();

    int getBondState();

    ParcelUuid[] getUuids();
}
