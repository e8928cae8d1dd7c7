package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Classic Bluetooth of the plugin. Only its start is here: the classic actions it serves are
 * not in the tree.
 */
public class BluetoothClassicManager {
    private Context context;
    private BluetoothAdapter adapter;

    private BluetoothClassicManager() {
    }

    private static final class Singleton {
        private static final BluetoothClassicManager INSTANCE = new BluetoothClassicManager();
    }

    public static BluetoothClassicManager getInstance() {
        return Singleton.INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
