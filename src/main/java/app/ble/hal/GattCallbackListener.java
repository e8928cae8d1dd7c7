/*
 * Defines the GATT events that GattConnection passes on to its listener after updating its own
 * state: connection, MTU, service discovery, and characteristic and descriptor reads and writes.
 * Each event carries the platform status code, and among the read and write events only
 * onDescriptorWrite has no value array.
 */
package app.ble.hal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * 对BluetoothGattCallback的封装。
 */
@SuppressWarnings("all")
public interface GattCallbackListener {

    void onConnectionStateChange(int status, int newState);

    void onMtuChanged(int mtu, int status);

    void onServicesDiscovered(int status);

    void onCharacteristicRead(
            BluetoothGattCharacteristic characteristic, int status, byte[] value);

    void onCharacteristicWrite(
            BluetoothGattCharacteristic characteristic, int status, byte[] value);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor,
                           int status);

    void onDescriptorRead(BluetoothGattDescriptor descriptor,
                          int status, byte[] value);
}
