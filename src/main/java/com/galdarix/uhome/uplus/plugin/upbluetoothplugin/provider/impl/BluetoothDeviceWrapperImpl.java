/*
 * Thin adapter that forwards each read to one wrapped platform BluetoothDevice, so callers depend
 * on the wrapper interface rather than on the platform class.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.BluetoothDeviceWrapper;

/**
 * A device of the phone's Bluetooth adapter.
 */
@SuppressLint("MissingPermission")
public class BluetoothDeviceWrapperImpl implements BluetoothDeviceWrapper {
    /**
     * Set once in the constructor and read by every getter, so a null device makes each getter
     * throw NullPointerException.
     */
    private final BluetoothDevice device;

    public BluetoothDeviceWrapperImpl(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }

    @Override
    public int getBondState() {
        return device.getBondState();
    }

    @Override
    public ParcelUuid[] getUuids() {
        return device.getUuids();
    }
}
