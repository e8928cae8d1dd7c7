/*
 * Abstracts Bluetooth adapter access: checks for availability and enabled state, enabling through
 * an Activity, and starting and stopping an LE scan identified by its callback.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.provider;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

/**
 * 提供蓝牙api实现接口provider
 */

public interface BluetoothAdapterProvider {

    boolean isAvailable();

    boolean isEnabled();

    boolean enable(Activity activity);

    void startScan(BluetoothAdapter.LeScanCallback leScanCallback);

    void stopScan(BluetoothAdapter.LeScanCallback leScanCallback);
}
