package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public interface SystemApiProvider {
    boolean isBleSupported(Context context);

    /**
     * BluetoothAdapter.STATE_*, STATE_OFF without an adapter.
     */
    int getBleState(BluetoothAdapter adapter);

    int getBuildVersion();

    /**
     * The app's package with its requested permissions.
     */
    PackageInfo getPermissionPackageInfo(Context context) throws PackageManager.NameNotFoundException;
}
