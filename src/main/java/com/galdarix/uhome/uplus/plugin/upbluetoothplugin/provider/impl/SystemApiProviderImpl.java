/*
 * Wraps platform calls behind the provider interface. BLE counts as supported only when both the
 * system feature and a default adapter exist. The state falls back to off when there is no
 * adapter, and the package info is read for the app's own package with its permissions.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.SystemApiProvider;

public class SystemApiProviderImpl implements SystemApiProvider {
    @Override
    public boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    @Override
    public int getBleState(BluetoothAdapter adapter) {
        return adapter == null ? BluetoothAdapter.STATE_OFF : adapter.getState();
    }

    @Override
    public int getBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public PackageInfo getPermissionPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // NameNotFoundException is thrown on to the caller, not handled here.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
    }
}
