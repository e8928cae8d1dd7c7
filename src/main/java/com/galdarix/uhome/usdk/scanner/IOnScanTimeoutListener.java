package com.galdarix.uhome.usdk.scanner;

/**
 * Told when a scan started with a timeout has run out.
 */
public interface IOnScanTimeoutListener {

    void onTimeout(DeviceScannerV2 scanner);
}
