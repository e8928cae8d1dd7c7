/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): GattLayer, the
 * GATT links to mesh nodes, opened with the platform's BluetoothGatt.
 */
package com.realsil.sdk.mesh.gattlayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GattLayer {
    public static final UUID SERVICE_MESH_PROXY_UUID = UUID.fromString("00001828-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, Boolean> connected = new ConcurrentHashMap<>();

    public GattLayer(Context context) {
        this.context = context;
    }

    public void connect(String address, GattLayerCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                boolean up = newState == BluetoothProfile.STATE_CONNECTED;
                connected.put(address, up);
                callback.onConnectionStateChange(address, up, up);
            }
        });
        if (gatt != null) {
            gatts.put(address, gatt);
        }
    }

    public boolean isConnected(String address) {
        return address != null && Boolean.TRUE.equals(connected.get(address));
    }

    public boolean isConnectedState(String address) {
        return isConnected(address);
    }

    public int connectedDeviceSize() {
        int size = 0;
        for (Boolean up : connected.values()) {
            if (up) {
                size++;
            }
        }
        return size;
    }

    public void disconnectGatt(String address) {
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void disconnectGatt() {
        for (String address : gatts.keySet()) {
            disconnectGatt(address);
        }
    }

    public void closeGatt(String address) {
        BluetoothGatt gatt = gatts.remove(address);
        connected.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    public void closeGatt() {
        for (String address : gatts.keySet()) {
            closeGatt(address);
        }
    }
}
