/*
 * Fronts the RtkScannerWrapper singleton: starting and stopping scans for unprovisioned and proxy
 * devices, registering listeners, and feeding scan results in through postFound. Every method
 * delegates directly; the only logic here is dropping null listeners.
 */
package com.galdarix.uhome.mesh.api;

import com.galdarix.uhome.mesh.api.callback.MeshScannerCallback;
import com.galdarix.uhome.mesh.api.model.ScanResultWrapper;
import com.galdarix.uhome.mesh.bridge.IScanner;
import com.galdarix.uhome.mesh.bridge.IScannerCallback;
import com.galdarix.uhome.mesh.bridge.RtkScannerWrapper;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

public class MeshScannerManager {

    private static class InstanceHolder {
        private static final MeshScannerManager instance = new MeshScannerManager();
    }

    public static MeshScannerManager getInstance() {
        return InstanceHolder.instance;
    }

    private final IScanner mIScanner;

    public void postFound(ScanResultWrapper scanResult) {
        // Hands a scan result obtained elsewhere, tagged with its ScanType, to the scanner.
        mIScanner.postFound(scanResult);
    }

    public void registerCallback(MeshScannerCallback callback) {
        // A null listener returns before it reaches the scanner, both here and in
        // unRegisterCallback.
        if (callback == null) return;
        mIScanner.registerCallback(callback);
    }

    public void scanProv(ISimpleCallback callback) {
        mIScanner.scanProv(callback);
    }

    public void scanProxy(ISimpleCallback callback) {
        mIScanner.scanProxy(callback);
    }

    public void stopScanProv(ISimpleCallback callback) {
        mIScanner.stopScanProv(callback);
    }

    public void stopScanProxy(ISimpleCallback callback) {
        mIScanner.stopScanProxy(callback);
    }

    public void unRegisterCallback(IScannerCallback callback) {
        if (callback == null) return;
        mIScanner.unRegisterCallback(callback);
    }

    private MeshScannerManager() {
        mIScanner = RtkScannerWrapper.getInstance();
    }

}
