package ble;

/**
 * Told when the GATT connection state of a device changes.
 */
public interface BleConnectStateListener {

    void onConnectStateChanged(String address, int state);
}
