/*
 * Contract for a device scanner that exposes the discovered SDK device list and a scanning flag
 * that callers set and read. A search is started with error codes, an operation callback and a
 * discovery handle. SDK errors are reported overall or per request.
 */
package app.scanner;

import app.device.session.DeviceDiscovery;
import app.device.session.DeviceErrorCodes;

import device.event.DeviceOperationCallback;
import device.request2.DeviceRequest;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;

public interface DeviceScanner2 {
    List<UHomeDeviceInfo> getDevices();

    void setScanning(boolean isScanning);

    void startSearch(DeviceErrorCodes errorCodes, DeviceOperationCallback callback, DeviceDiscovery iDiscovery);

    boolean isScanning();

    void queryStatus(int deviceStatus, ICallback<Void> callback);

    uSDKError getError();

    uSDKError getErrorFor(DeviceRequest request);
}
