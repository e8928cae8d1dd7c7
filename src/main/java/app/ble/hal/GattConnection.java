/*
 * Wraps the GATT client of one remote BLE device: connect opens the link with a BleGattCallback
 * built on this object, and the callback methods here update the state field before passing each
 * event to one optional listener. The handlers imply this order: connect (CONNECTING), link up
 * (CONNECTED), requestMtu (REQUESTED), then discoverServices (READY, services cached, connect
 * state posted). Characteristic and descriptor operations locate their target through
 * lookupCharacteristic and only report whether the platform accepted the request; results arrive
 * later through the callbacks. Closing releases the gatt, raises the closing flag, tells the
 * listener the link is down, sets DISCONNECTED and may post a connect-state event on the EventBus.
 */
package app.ble.hal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.Version;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

import ble.BleHal;
import app.ble3.BleUuids;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class GattConnection implements GattCallbackListener {

    /**
     * connect treats any state >= STATE_CONNECTED as already connected, so STATE_CONNECTING (5)
     * and STATE_REQUEST_FAILED (3) also count. For example, calling connect while a connection is
     * pending returns true without opening a second gatt.
     */
    static final int STATE_DISCONNECTED = 0;
    static final int STATE_CONNECTED = 1;
    /**
     * MTU 请求完成，设备不支持 requestMtu 时也直接置为此状态
     */
    static final int STATE_REQUESTED = 2;
    /**
     * Only markRequestFailed sets this state.
     */
    static final int STATE_REQUEST_FAILED = 3;
    /**
     * 服务发现完成
     */
    static final int STATE_READY = 4;
    static final int STATE_CONNECTING = 5;
    /**
     * Set to true by closeGatt after the gatt is closed and reset by connect.
     * onConnectionStateChange checks it to reject a CONNECTED event that arrives after a close.
     */
    public final AtomicBoolean closing = new AtomicBoolean();
    /**
     * Written by the callbacks and by callers on other threads; volatile makes each write visible
     * to readers on every thread.
     */
    public volatile int state;
    /**
     * Stays null until a successful onServicesDiscovered calls loadServices. Until then
     * findCharacteristic returns null, and servicesToJson needs it to be loaded first.
     */
    public List<BluetoothGattService> services;
    /**
     * Holds a single listener; setListener replaces it, and removeListener clears it only when the
     * same instance is passed.
     */
    public GattCallbackListener listener;
    /**
     * Assigned by connect and null before the first connect or when connectGatt returns null.
     */
    public BluetoothGatt gatt;
    public final BluetoothDevice device;

    /**
     * The string is a device address passed to BluetoothAdapter.getRemoteDevice, which rejects
     * malformed addresses. An IllegalStateException is thrown when no adapter is available.
     */
    public GattConnection(String device) {
        final BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ble adapter null");
        }
        this.device = adapter.getRemoteDevice(device);
    }

    /**
     * 把当前设备的服务、特征和描述符信息转成Json，方便查看
     */
    public String servicesToJson() {
        // Builds an array of services, each holding its characteristics, each holding its
        // descriptors with the UUID, the cached value as Base64 without line breaks, and the value
        // length. Characteristic values are not included.
        JSONArray jsonArray = new JSONArray();
        for (BluetoothGattService service : services) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uuid", service.getUuid());
            JSONArray characters = new JSONArray();
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic character : characteristics) {
                JSONObject c = new JSONObject();
                c.put("uuid", character.getUuid());
                JSONArray descriptors = new JSONArray();
                List<BluetoothGattDescriptor> gattDescriptors = character.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                    JSONObject d = new JSONObject();
                    d.put("uuid", gattDescriptor.getUuid());
                    byte[] value = gattDescriptor.getValue();
                    // A descriptor that has never been read has no cached value, so an empty array
                    // is used and value_len comes out as 0.
                    if (value == null) {
                        value = new byte[0];
                    }
                    d.put("value", Base64.encodeToString(value, Base64.NO_WRAP));
                    d.put("value_len", value.length);
                    descriptors.add(d);
                }
                c.put("descriptors", descriptors);
                characters.add(c);
            }
            jsonObject.put("characters", characters);

            jsonArray.add(jsonObject);
        }
        return jsonArray.toJSONString();
    }

    /**
     * Searches only the cached service list and stops at the first service with a matching UUID.
     * If two services share a UUID, only the first one is searched.
     */
    public final BluetoothGattCharacteristic findCharacteristic(UUID serviceUUID,
                                                                UUID characteristicUUID) {
        if (services == null) {
            return null;
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(serviceUUID)) {
                return service.getCharacteristic(characteristicUUID);
            }
        }
        return null;
    }

    public boolean connect() {
        uSDKLogger.d("BLE", "HAL", "-----> connectGatt.");
        // This early return also clears closing, so a connect issued after a close but before the
        // state drops lets the next CONNECTED event through.
        if (state >= STATE_CONNECTED) {
            uSDKLogger.e("BLE", "HAL", "-----> connectGatt failed, mBluetoothGatt is null");
            closing.set(false);
            return true;
        }

        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("BLE", "HAL", "-----> connectGatt failed, context is null.");
            return false;
        }

        BleGattCallback cb = new BleGattCallback(this);
        try {
            // On Marshmallow and later the overload with TRANSPORT_LE forces an LE link.
            // autoConnect is false in both calls, so the platform makes one direct connection
            // attempt.
            if (Version.isMarshmallow()) {
                gatt = device.connectGatt(context, false, cb, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, cb);
            }
        } catch (Exception err) {
            // The exception is only logged, and the failure is reported through the return
            // value.
            uSDKLogger.e("BLE", "HAL", "-----> connectGatt failed, %s", err);
            return false;
        }
        // closing is cleared only after connectGatt succeeds, so a CONNECTED event for the new
        // gatt is not dropped because of an earlier close.
        state = STATE_CONNECTING;
        closing.set(false);
        return null != gatt;
    }

    /**
     * Only asks the stack to drop the link; state and cleanup change when the STATE_DISCONNECTED
     * callback reaches onConnectionStateChange, which closes the gatt.
     */
    public void disconnect() {
        uSDKLogger.d("BLE", "HAL", "-----> disconnect.");
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public final void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Used for logging; any value outside the six constants is shown as "Un".
     */
    public String getStateName() {
        String state;
        switch (this.state) {
            case STATE_CONNECTING:
                state = "CONNECTING";
                break;
            case STATE_CONNECTED:
                state = "CONNECTED";
                break;
            case STATE_DISCONNECTED:
                state = "DISCONNECTED";
                break;
            case STATE_REQUEST_FAILED:
                state = "REQUEST_FAILED";
                break;
            case STATE_REQUESTED:
                state = "REQUESTED";
                break;
            case STATE_READY:
                state = "READY";
                break;
            default:
                state = "Un";
                break;
        }
        return state;
    }


    /**
     * Requires gatt to be non-null. It is called from onServicesDiscovered only after a successful
     * discovery.
     */
    public final void loadServices() {
        this.services = gatt.getServices();
    }

    public void markRequestFailed() {
        setState(STATE_REQUEST_FAILED);
    }

    /**
     * The return value only shows whether discovery started. The outcome arrives through
     * onServicesDiscovered.
     */
    public boolean discoverServices() {
        uSDKLogger.d("BLE", "HAL", "-----> discoverService.");
        if (gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> discoverService failed, mBluetoothGatt is null");
            return false;
        }
        return gatt.discoverServices();
    }

    /**
     * Takes three paths. Success with CONNECTED sets the state and notifies the listener, unless
     * closing is set. Success with DISCONNECTED closes with status 0. Any failure status s closes
     * and posts s. A successful event with any other newState is ignored. On a disconnect the
     * listener does not get the raw event; closeGatt sends its own (GATT_SUCCESS,
     * STATE_DISCONNECTED).
     */
    @Override
    public void onConnectionStateChange(int status, int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 已经关闭过 gatt，不再继续连接流程
                if (closing.get()) {
                    // Releases the late connection without posting a connect-state event, but the
                    // listener is still told the link is down.
                    closeGatt(false);
                    uSDKLogger.e("BLE", "HAL", "----->  onConnectionStateChange newState = %d, but already invoke close gatt!",  newState);
                    return;
                }
                setState(STATE_CONNECTED);
                if (listener != null) {
                    listener.onConnectionStateChange(status, newState);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setState(STATE_DISCONNECTED);
                closeOnError(status);
            }
        } else {
            closeOnError(status);
        }
    }

    /**
     * When the platform cannot request an MTU, the connection is marked REQUESTED and the listener
     * gets onMtuChanged synchronously, on the caller's thread, before this returns. The reported
     * MTU is 23, the BLE default ATT MTU. Otherwise the state changes later in onMtuChanged.
     */
    public boolean requestMtu(int mtu) {
        uSDKLogger.d("BLE", "HAL", "-----> requestMtu.");
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> requestMtu failed, mBluetoothGatt is null");
            return false;
        }
        if (!BluetoothUtils.supportRequestMtu()) {
            uSDKLogger.w("BLE", "HAL", "this device not support request Mtu!!!");
            setState(STATE_REQUESTED);
            if (listener != null) {
                //假设成功
                listener.onMtuChanged(23, BluetoothGatt.GATT_SUCCESS);
            }
            return true;
        } else {
            return this.gatt.requestMtu(mtu);
        }
    }

    /**
     * On failure the state and the service cache stay as they were, but the listener is still
     * notified. On success, extra.state is set to BluetoothProfile.STATE_CONNECTED, whereas
     * closeGatt puts a status there (0 for a normal disconnect).
     */
    @Override
    public void onServicesDiscovered(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            loadServices();
            setState(STATE_READY);
            broadcastConnectState(BluetoothProfile.STATE_CONNECTED);
        }
        if (listener != null) {
            listener.onServicesDiscovered(status);
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // GATT_REQUEST_NOT_SUPPORTED is handled as success so that the connection can still
        // proceed. Any other failure leaves the state unchanged, and the listener decides what to
        // do.
        if (status == BluetoothGatt.GATT_SUCCESS || status == BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED) {
            setState(STATE_REQUESTED);
        }
        if (listener != null) {
            listener.onMtuChanged(mtu, status);
        }
    }

    /**
     * This method and the three read and write callbacks after it only pass the event on; they
     * change no state here.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (listener != null) {
            listener.onCharacteristicWrite(characteristic, status, value);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        if (listener != null) {
            listener.onCharacteristicRead(characteristic, status, value);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (listener != null) {
            listener.onDescriptorRead(descriptor, status, value);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        if (listener != null) {
            listener.onDescriptorWrite(descriptor, status);
        }
    }


    /**
     * Posts status 0, the same as a normal disconnect.
     */
    public void closeAndBroadcast() {
        closeGatt(true);
    }

    public void setListener(GattCallbackListener listener) {
        // if null, that clear all.
        this.listener = listener;
    }


    public void closeOnError(int status) {
        closeGatt(true, status);
    }


    public void closeGatt(boolean broadcast) {
        closeGatt(broadcast, 0);

    }

    /**
     * Order matters: the gatt is closed and closing is raised, then the listener is notified, then
     * the state is set, then the event is posted. A listener that reads getState during its
     * callback still sees the old state. The listener is notified even when gatt is null, but
     * closing is raised only when a gatt existed.
     */
    public void closeGatt(boolean broadcast, int status) {
        uSDKLogger.d("BLE", "HAL", "-----> closeGatt, broadcast %s. trace %s", broadcast, uSDKLogger.getLastStack(5));

        if (gatt != null) {
            //called once you no longer need to use this BluetoothGatt instance.
            gatt.close();
            // Set after close so that a CONNECTED event still in flight for this gatt is rejected
            // in onConnectionStateChange.
            closing.set(true);
        }
        if (listener != null) {
            listener.onConnectionStateChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
        setState(STATE_DISCONNECTED);
        if (broadcast) {
            broadcastConnectState(status);
        }
    }

    /**
     * The Intent is not broadcast through Android. It is only the payload of an EventMessage
     * tagged with BleHal.TOKEN and posted on the EventBus, carrying the device address and the
     * given state or status.
     */
    public final void broadcastConnectState(int status) {
        uSDKLogger.d("BLE", "HAL", "broadcastConnectState %d", status);
        Intent intent = new Intent("action.connect_state_changed");
        intent.putExtra("extra.address", device.getAddress());
        intent.putExtra("extra.state", status);
        EventMessage message = new EventMessage(BleHal.TOKEN, 2);
        message.obj = intent;
        EventBus.getInstance().sendEvent(message);
    }


    /**
     * The reference comparison keeps an older owner from clearing a listener that a newer owner
     * has since installed.
     */
    public void removeListener(GattCallbackListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * 以 BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE 方式写入
     */
    public boolean writeCharacteristicNoResponse(UUID serviceUUID,
                                                 UUID characteristicUUID,
                                                 byte[] data) {
        // A null payload is written as an empty array. The write type is stored on the
        // characteristic object, and writeCharacteristic never sets it, so NO_RESPONSE stays in
        // effect for later writes of the same characteristic.
        uSDKLogger.d("BLE", "HAL", "-----> writeCharacteristicWithNoRsp %s.", characteristicUUID);
        BluetoothGattCharacteristic c = lookupCharacteristic(
                serviceUUID, characteristicUUID);
        if (c == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristicWithNoRsp failed, characteristic is null");
            return false;
        }
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristicWithNoRsp failed, mBluetoothGatt is null");
            return false;
        }
        c.setValue(data == null ? new byte[0] : data);
        c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return this.gatt.writeCharacteristic(c);
    }

    /**
     * The lookup runs before the gatt check. With no gatt and no cached services, the result is
     * therefore CHARACTERISTICS_NOT_FOUND, not INVALID_PARAM. RET_USDK_OK only means the read was
     * queued; the value comes through onCharacteristicRead.
     */
    public ErrorConst readCharacteristic(UUID serviceUUID,
                                         UUID characteristicUUID) {
        uSDKLogger.d("BLE", "HAL", "-----> readCharacteristic\u3000%s .", characteristicUUID);
        BluetoothGattCharacteristic c = lookupCharacteristic(serviceUUID,
                characteristicUUID);
        if (c == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readCharacteristic failed, characteristic is null");
            return ErrorConst.ERR_USDK_BLE_CHARACTERISTICS_NOT_FOUND;
        }
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readCharacteristic failed, mBluetoothGatt is null");
            return ErrorConst.ERR_USDK_INVALID_PARAM;
        }

        if (this.gatt.readCharacteristic(c)) {
            return ErrorConst.RET_USDK_OK;
        }
        return ErrorConst.ERR_INTERNAL;
    }

    /**
     * Tries the cached services first, skipped when either UUID is null, then falls back to asking
     * the gatt directly. The fallback still finds characteristics when services were never cached
     * through loadServices.
     */
    public final BluetoothGattCharacteristic lookupCharacteristic(UUID serviceUUID,
                                                                  UUID characteristicUUID) {
        BluetoothGattCharacteristic c = null;
        if (serviceUUID != null && characteristicUUID != null)
            c = findCharacteristic(serviceUUID, characteristicUUID);
        if (c == null && this.gatt != null) {
            BluetoothGattService service = this.gatt
                    .getService(serviceUUID);
            if (service != null) {
                c = service.getCharacteristic(characteristicUUID);
            }
        }
        return c;
    }

    /**
     * Uses whatever write type the characteristic currently has; see
     * writeCharacteristicNoResponse. Completion arrives through onCharacteristicWrite.
     */
    public boolean writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        uSDKLogger.d("BLE", "HAL", "-----> writeCharacteristic %s.", characteristicUUID);
        BluetoothGattCharacteristic c = lookupCharacteristic(
                serviceUUID, characteristicUUID);
        if (c == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristic failed, characteristic is null");
            return false;
        }
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristic failed, mBluetoothGatt is null");
            return false;
        }
        c.setValue(data == null ? new byte[0] : data);
        return this.gatt.writeCharacteristic(c);
    }

    /**
     * Fails when the characteristic, the descriptor or the gatt is missing, checked in that order.
     * The value arrives through onDescriptorRead.
     */
    public boolean readDescriptor(UUID serviceUUID, UUID characteristicUUID,
                                  UUID descriptorUUID) {
        uSDKLogger.d("BLE", "HAL", "-----> readDescriptor %s.", descriptorUUID);
        BluetoothGattCharacteristic c = lookupCharacteristic(
                serviceUUID, characteristicUUID);
        if (c == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, characteristic is null");
            return false;
        }

        BluetoothGattDescriptor d = c.getDescriptor(descriptorUUID);
        if (d == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, gattDescriptor is null");
            return false;
        }
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, mBluetoothGatt is null");
            return false;
        }
        return this.gatt.readDescriptor(d);
    }

    /**
     * A null payload is written as an empty array; the outcome arrives through onDescriptorWrite.
     */
    public boolean writeDescriptor(UUID serviceUUID, UUID characteristicUUID,
                                   UUID descriptorUUID, byte[] data) {
        uSDKLogger.d("BLE", "HAL", "-----> writeDescriptor %s.", descriptorUUID);
        BluetoothGattCharacteristic c = lookupCharacteristic(
                serviceUUID, characteristicUUID);
        if (c == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, characteristic is null");
            return false;
        }

        BluetoothGattDescriptor d = c.getDescriptor(descriptorUUID);
        if (d == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, gattDescriptor is null");
            return false;
        }
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, mBluetoothGatt is null");
            return false;
        }
        d.setValue(data == null ? new byte[0] : data);
        return this.gatt.writeDescriptor(d);
    }

    /**
     * Works in two steps. First the local notification switch is turned on or off with
     * gatt.setCharacteristicNotification, then the value is written to the client characteristic
     * configuration descriptor. The return value is that of the descriptor write request, not its
     * completion.
     */
    public boolean setCharacteristicNotification(UUID serviceUUID,
                                                 UUID characteristicUUID, boolean enabled) {
        uSDKLogger.d("BLE", "HAL", "-----> setCharacteristicNotification %s", characteristicUUID);
        BluetoothGattCharacteristic c = lookupCharacteristic(
                serviceUUID, characteristicUUID);
        if (c == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, characteristic is null");
            return false;
        }
        if (this.gatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, mBluetoothGatt is null");
            return false;
        }
        if (!this.gatt
                .setCharacteristicNotification(c, enabled)) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, setCharacteristicNotification return false.");
            return false;
        }

        byte[] flagValue;
        // NOTIFY is checked before INDICATE, so a characteristic that has both and is enabled gets
        // the notification value. Disabling always writes DISABLE_NOTIFICATION_VALUE, and a
        // characteristic with neither property gets that value even when enabled is true.
        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {//规范
            flagValue = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            uSDKLogger.d("BLE", "HAL", "-----> setCharacteristicNotification %s success!", characteristicUUID);
        } else if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {//规范
            flagValue = enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            uSDKLogger.d("BLE", "HAL", "-----> setCharacteristicIndication %s success!", characteristicUUID);
        } else {
            flagValue = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        }
        // If the characteristic lacks this descriptor, the method returns false, but the local
        // switch from the first step stays applied.
        return writeDescriptor(serviceUUID, characteristicUUID, BleUuids.CLIENT_CHARACTERISTIC_CONFIG_UUID, flagValue);
    }

}
