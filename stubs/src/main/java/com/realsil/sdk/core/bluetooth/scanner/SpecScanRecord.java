/*
 * Stand-in for the Realtek BLE mesh SDK (com.realsil.sdk, not served by any registry): SpecScanRecord, the
 * parsed advert of a scanned device (here over the platform's ScanRecord).
 */
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

public class SpecScanRecord {
    private final ScanRecord scanRecord;

    public SpecScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return scanRecord == null ? null : scanRecord.getServiceData(uuid);
    }

    public byte[] getBytes() {
        return scanRecord == null ? null : scanRecord.getBytes();
    }
}
