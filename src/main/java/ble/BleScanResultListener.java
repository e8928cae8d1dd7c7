/*
 * Receives each scan result; BleHalAdapter forwards results to searchResp.
 */
package ble;

public interface BleScanResultListener {
    void onScanResult(int badgeStatus, String deviceId, String deviceName,
                      int broadcastEvent, byte[] broadcastData);

}
