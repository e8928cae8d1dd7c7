/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): RtkMeshScanner,
 * which finds unprovisioned devices (mesh provisioning service 0x1827: device UUID), proxy nodes
 * (mesh proxy service 0x1828, type 0: network id) and nodes advertising their identity (type 1:
 * hash and random). With an executor set, the results come from it; otherwise the scanner runs
 * the platform's LE scan itself.
 */
package com.realsil.sdk.mesh.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;

import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;

import java.util.Arrays;

public class RtkMeshScanner {
    public static final ParcelUuid MESH_PROV_UUID = ParcelUuid.fromString("00001827-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid MESH_PROXY_UUID = ParcelUuid.fromString("00001828-0000-1000-8000-00805f9b34fb");
    private static final int MODE_ALL = 0;
    private static final int MODE_PROV = 1;
    private static final int MODE_PROXY = 2;

    private final Context context;
    private final long scanPeriod;
    private ScannerExecutor executor;
    private volatile MeshScanCallback callback;
    private volatile int mode;
    private ScanCallback platformCallback;

    public RtkMeshScanner(Context context, long scanPeriod) {
        this.context = context;
        this.scanPeriod = scanPeriod;
    }

    public RtkMeshScanner(Context context, boolean filterEnabled, long scanPeriod) {
        this(context, scanPeriod);
    }

    public void setScannerExecutor(ScannerExecutor executor) {
        this.executor = executor;
    }

    public boolean scanProvDevice(MeshScanCallback callback) {
        return start(MODE_PROV, callback);
    }

    public boolean scanProxyDevice(MeshScanCallback callback) {
        return start(MODE_PROXY, callback);
    }

    public boolean scanDevice(int delay, MeshScanCallback callback) {
        return start(MODE_ALL, callback);
    }

    public void stopScan() {
        if (executor != null) {
            executor.disable();
        } else if (platformCallback != null) {
            BluetoothLeScanner leScanner = leScanner();
            if (leScanner != null) {
                leScanner.stopScan(platformCallback);
            }
            platformCallback = null;
        }
        MeshScanCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onScanStateChanged(false);
        }
    }

    private boolean start(int mode, MeshScanCallback callback) {
        this.mode = mode;
        this.callback = callback;
        if (executor != null) {
            executor.enable(this);
        } else {
            BluetoothLeScanner leScanner = leScanner();
            if (leScanner == null) {
                return false;
            }
            platformCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    handleResult(result);
                }
            };
            leScanner.startScan(platformCallback);
        }
        callback.onScanStateChanged(true);
        return true;
    }

    private BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    void handleResult(ScanResult result) {
        MeshScanCallback cb = callback;
        if (cb == null || result == null || result.getScanRecord() == null) {
            return;
        }
        ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(result);
        if (mode == MODE_ALL) {
            cb.onBroadcastDeviceFound(device);
            return;
        }
        if (mode == MODE_PROV) {
            byte[] prov = result.getScanRecord().getServiceData(MESH_PROV_UUID);
            if (prov != null && prov.length >= 16) {
                cb.onProvDeviceFound(device, Arrays.copyOfRange(prov, 0, 16));
            }
            return;
        }
        byte[] proxy = result.getScanRecord().getServiceData(MESH_PROXY_UUID);
        if (proxy == null || proxy.length < 9) {
            return;
        }
        if (proxy[0] == 0) {
            cb.onProxyDeviceFound(device, Arrays.copyOfRange(proxy, 1, 9));
        } else if (proxy[0] == 1 && proxy.length >= 17) {
            cb.onIdentityDeviceFound(device, Arrays.copyOfRange(proxy, 1, 9), Arrays.copyOfRange(proxy, 9, 17));
        }
    }
}
