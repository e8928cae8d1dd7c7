/*
 * Declares the scanner contract: start and stop with or without a Bundle callback, mesh search and
 * a state query; getInstance returns the shared BleScannerImpl.
 */
package ble.scan;

import android.os.Bundle;

import com.galdarix.uhome.mesh.api.MeshSearchTrigger;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ScanState;

public interface DeviceScanner2 {
    void startScan(ICallback<Bundle> iCallback);

    void startScanning();

    ScanState getScanState();

    void startMeshSearch(MeshSearchTrigger meshSearchTrigger);

    void stopScanning();

    void stopScan(ICallback<Bundle> iCallback);

    static DeviceScanner2 getInstance() {
        return BleScannerImpl.getInstance();
    }
}
