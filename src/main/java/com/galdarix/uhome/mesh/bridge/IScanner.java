package com.galdarix.uhome.mesh.bridge;

import com.galdarix.uhome.mesh.api.model.ScanResultWrapper;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

/**
 * Mesh scanner: takes the BLE scan results of the SDK's own scanner and reports the mesh devices
 * among them while a provisioning or proxy scan is on.
 */
public interface IScanner {

    void postFound(ScanResultWrapper scanResultWrapper);

    void registerCallback(IScannerCallback scannerCallback);

    void unRegisterCallback(IScannerCallback scannerCallback);

    void scanProv(ISimpleCallback callback);

    void scanProxy(ISimpleCallback callback);

    void stopScanProv(ISimpleCallback callback);

    void stopScanProxy(ISimpleCallback callback);
}
