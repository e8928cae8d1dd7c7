/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): the scanner
 * executor hook of RtkMeshScanner: an executor set on the scanner supplies the scan results (from
 * the host's own BLE scan) instead of the scanner scanning by itself. The scanner enables it
 * while a scan runs.
 */
package com.realsil.sdk.mesh.scan;

import android.bluetooth.le.ScanResult;

public abstract class ScannerExecutor {
    private volatile RtkMeshScanner scanner;

    void enable(RtkMeshScanner scanner) {
        this.scanner = scanner;
    }

    void disable() {
        scanner = null;
    }

    public boolean isScanEnable() {
        return scanner != null;
    }

    /**
     * Hands a scan result to the scanner that enabled this executor; dropped while disabled.
     */
    protected void onScanResult(ScanResult result) {
        RtkMeshScanner current = scanner;
        if (current != null) {
            current.handleResult(result);
        }
    }
}
