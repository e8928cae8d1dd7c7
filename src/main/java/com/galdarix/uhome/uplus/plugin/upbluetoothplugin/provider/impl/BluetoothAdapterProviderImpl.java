/*
 * Answers both adapter questions from the platform's default adapter, fetched again on each call;
 * without an adapter the phone reads as both unavailable and not enabled.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl;

import android.bluetooth.BluetoothAdapter;

import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.BluetoothAdapterProvider;

public class BluetoothAdapterProviderImpl implements BluetoothAdapterProvider {
    @Override
    public boolean isAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    @Override
    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
