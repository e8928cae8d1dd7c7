/*
 * Adapts Android's BluetoothGattCallback to the GattCallbackListener given at construction. Each
 * GATT event is logged under the BLE/HAL tags and handed on without the BluetoothGatt argument.
 * Characteristic notifications are the exception: they skip the listener and are published on the
 * EventBus as an Intent carrying the device address, both UUIDs and the value.
 */
package app.ble.hal;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;

import ble.BleHal;

import java.util.UUID;

public class BleGattCallback extends BluetoothGattCallback {

    /**
     * Receives every event except notifications. It must be non-null, since each callback
     * dereferences it.
     */
    public final GattCallbackListener handler;

    public BleGattCallback(GattCallbackListener handler) {
        this.handler = handler;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        uSDKLogger.d("BLE", "HAL", "----->  onConnectionStateChange status = %d, newState = %d", status, newState);
        handler.onConnectionStateChange(status, newState);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicRead %d", status);
        // This overload has no value parameter, so the bytes are read from the characteristic
        // object as it stands when the callback runs.
        this.handler.onCharacteristicRead(characteristic, status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicWrite %d", status);
        this.handler.onCharacteristicWrite(characteristic, status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicChanged");
        // Address and both UUIDs are resolved here because the published event is keyed by them
        // rather than by the gatt object.
        broadcastCharacteristicChanged(gatt.getDevice().getAddress(), characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onDescriptorWrite %d", status);
        // Unlike the read paths, a descriptor write forwards only the descriptor and status, with
        // no value.
        this.handler.onDescriptorWrite(descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onDescriptorRead %d", status);
        this.handler.onDescriptorRead(descriptor, status, descriptor.getValue());
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onServicesDiscovered %d", status);
        this.handler.onServicesDiscovered(status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onMtuChanged %d", status);
        this.handler.onMtuChanged(mtu, status);
    }

    /**
     * The Intent is never sent as an Android broadcast; it only travels as the obj of an
     * EventMessage, so receivers must be EventBus subscribers reading these same extra keys. UUIDs
     * are stored as UUID.toString text, the lowercase dashed form, so string comparisons on the
     * receiving side need that form.
     */
    public final void broadcastCharacteristicChanged(String address, UUID uuid, UUID char_uuid, byte[] b) {
        uSDKLogger.d("BLE", "HAL", "broadcastCharacterChanged  %s.", uuid);
        Intent intent = new Intent("action.character_changed");
        intent.putExtra("extra.address", address);
        intent.putExtra("extra.service.uuid", uuid.toString());
        intent.putExtra("extra.character.uuid", char_uuid.toString());
        intent.putExtra("extra.byte.value", b);
        EventMessage eventMessage = new EventMessage(BleHal.TOKEN, 2);
        eventMessage.obj = intent;
        EventBus.getInstance().sendEvent(eventMessage);
    }
}
