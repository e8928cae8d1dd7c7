package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider;

public interface BluetoothAdapterProvider {
    /**
     * The phone has Bluetooth.
     */
    boolean isAvailable();

    boolean isEnabled();
}
