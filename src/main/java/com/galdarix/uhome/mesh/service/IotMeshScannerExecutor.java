package com.galdarix.uhome.mesh.service;

import android.bluetooth.le.ScanResult;

import com.realsil.sdk.mesh.scan.ScannerExecutor;

/**
 * Feeds the mesh scanner with the results of the SDK's own BLE scan, so the mesh search needs no
 * scan of its own.
 */
public class IotMeshScannerExecutor extends ScannerExecutor {

    public void processNewDevice(ScanResult result) {
        onScanResult(result);
    }
}
