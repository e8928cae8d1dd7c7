/*
 * Base for one queued GATT operation: it wraps a GattConnection, listens for its callbacks and for
 * EventBus messages tagged TOKEN, and reports at most one result to an ICallback. connect checks
 * BLE support and adapter state, registers listeners, then calls startRequest. Subclasses run
 * their GATT call, arm a 30 s timer and finish through fail, which cancels the timer, unregisters
 * and delivers asynchronously. deliverResult notifies the BleRequestQueue afterwards if one was
 * given.
 */
package app.ble2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import app.ble.hal.BleRequestQueue;
import app.ble.hal.GattCallbackListener;
import app.ble.hal.GattConnection;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.MethodNotImplException;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.util.UUID;

public abstract class BleRequest implements GattCallbackListener {
    /**
     * The what of the 30 s request timer, checked in onTimeoutMessage.
     */
    public static final int TIMEOUT_WHAT = 9527;
    /**
     * Every request tags its messages with this shared value, so subclasses must tell their own
     * apart, as BleConnectRequest does by obj.
     */
    public static final String TOKEN = "a";
    public static final long CONNECT_TIMEOUT_MS = 30 * 1000;

    public final ICallback<Bundle> callback;
    /**
     * Extras that subclasses collect, handed to onSuccess.
     */
    public final Bundle result;
    public final EventMessage timeoutMessage;

    /**
     * Set when the request timer fires, so that a disconnect that follows reports ERR_USDK_TIMEOUT
     * instead of the GATT status.
     */
    public boolean timedOut;
    public static final long STEP_DELAY_MS = 5 * 1000;
    public static final long RETRY_DELAY_MS = 100;
    /**
     * Makes sure only the first result is delivered; later fail calls still cancel and unregister
     * but report nothing.
     */
    public boolean responded;
    public GattConnection connection;
    public BleRequestQueue listener;

    public BleRequest(ICallback<Bundle> callback) {
        this.callback = callback;
        this.result = new Bundle();
        this.timeoutMessage = new EventMessage(TOKEN, TIMEOUT_WHAT);
    }

    /**
     * Must be called before connect, since almost every helper dereferences connection, including
     * fail through stopListening.
     */
    public void setConnection(GattConnection connection) {
        this.connection = connection;
    }

    public abstract void startRequest();

    public void cancelTimeout() {
        EventBus.getInstance().cancel(timeoutMessage);
    }

    /**
     * One exit for success and error alike: callers pass RET_USDK_OK to report success.
     */
    public void fail(uSDKError error) {
        cancelTimeout();
        stopListening();
        respondAsync(error);
    }

    public void respondAsync(uSDKError error) {
        if (responded) {
            return;
        }
        responded = true;

        uSDKLogger.d("BLE", "HAL", "onResponse req = <%s>  ret = %s. ", toString(), error);
        // Delivery is posted to the EventBus instead of running inline as it does in respondSync.
        EventBus.getInstance().sendEvent(() -> deliverResult(error));
    }

    public void respondSync(uSDKError error) {
        if (responded) {
            return;
        }
        responded = true;

        uSDKLogger.d("BLE", "HAL", "onResponse req = <%s>  ret = %s. ", toString(), error);
        deliverResult(error);
    }

    public boolean isReady() {
        return connection.discoverServices();
    }

    public int getState() {
        return connection.getState();
    }

    public String getStateName() {
        return connection.getStateName();
    }

    /**
     * Reports error code 99; the async and sync forms differ only in how deliverResult is run.
     */
    public void failInternalAsync() {
        cancelTimeout();
        stopListening();

        respondAsync(errorFromCode(99));
    }

    public void failInternalSync() {
        cancelTimeout();
        stopListening();

        respondSync(errorFromCode(99));
    }

    /**
     * Registers for EventBus messages and GATT callbacks; stopListening undoes both, and fail
     * calls it.
     */
    public final void startListening() {
        EventBus.getInstance().register(this);
        connection.setListener(this);
    }

    public void startTimer() {
        uSDKLogger.d("BLE", "HAL", "%s start timer hashcode = %d", this.getClass().getSimpleName(), this.hashCode());
        // If this timer fires, onTimeoutMessage sets timedOut and closes the link.
        EventBus.getInstance().sendEvent(timeoutMessage, CONNECT_TIMEOUT_MS);
    }

    public void stopTimer() {
        uSDKLogger.d("BLE", "HAL", "%s stop timer hashcode = %d", this.getClass().getSimpleName(), this.hashCode());
        EventBus.getInstance().cancel(timeoutMessage);
    }

    public void resetConnection() {
        connection.markRequestFailed();
    }

    public void putExtraString(String key, String value) {
        result.putString(key, value);
    }

    public void putExtraBytes(String key, byte[] value) {
        result.putByteArray(key, value);
    }

    public boolean hasFeature(int mtu) {
        return connection.requestMtu(mtu);

    }

    public void putExtraInt(String key, int value) {
        result.putInt(key, value);
    }

    public ErrorConst readCharacteristic(String srv, String chara) {
        // UUID.fromString throws on a malformed or null string; any exception is logged and
        // reported as ERR_INTERNAL.
        try {
            UUID service = UUID.fromString(srv);
            UUID character = UUID.fromString(chara);
            return connection.readCharacteristic(service, character);
        } catch (Exception e) {
            uSDKLogger.w("BLE", "HAL", "readCharacteristic get Exception : %s", e);
        }
        return ErrorConst.ERR_INTERNAL;
    }

    public final void stopListening() {
        EventBus.getInstance().unregister(this);
        connection.removeListener(this);
    }

    public void connect(BleRequestQueue queue) {
        this.listener = queue;

        // These checks fail before listening starts, and fail still calls stopListening, so
        // connection must already be set.
        if (!BluetoothUtils.isBluetoothLeSupported()) {
            fail(ErrorConst.ERR_USDK_NOT_SUPPORT.toError());
            return;
        }

        if (!BluetoothUtils.isBluetoothIsEnable()) {
            fail(ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError());
            return;
        }

        // Listeners are registered before startRequest so that a callback the request triggers is
        // not missed.
        startListening();

        startRequest();
    }

    public static uSDKError errorFromCode(int ret) {
        return ErrorUtil.ret2Error(ret);
    }

    public void disconnect() {
        connection.closeAndBroadcast();
    }

    public boolean isConnectionActive() {
        return connection.connect();
    }

    public boolean writeCharacteristicNoResponse(String serviceUuid, String characteristicUuid, byte[] data) {
        // Same parse guard as readCharacteristic, but returning false on any exception; the
        // helpers below follow it.
        try {
            UUID service = UUID.fromString(serviceUuid);
            UUID character = UUID.fromString(characteristicUuid);
            return connection.writeCharacteristicNoResponse(service, character, data);
        } catch (Exception e) {
            uSDKLogger.w("BLE", "HAL", "writeCharacteristicWithNoRsp get Exception : %s", e);
        }
        return false;
    }

    public final void deliverResult(uSDKError error) {
        try {
            // The return still runs the finally block, so the queue hears of completion even
            // without a callback.
            if (callback == null) {
                return;
            }

            // Only an error that sameAs RET_USDK_OK reaches onSuccess with the result bundle;
            // every other error goes to onFailure.
            if (error.sameAs(uSDKError.RET_USDK_OK)) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(error);
            }

        } catch (Exception e) {
            // An exception from the callback is logged and not passed on.
            uSDKLogger.w("BLE", "HAL", "get Exception : %s", e);
        } finally {
            if (listener != null) {
                listener.onRequestCompleted(this);
            }
        }
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        if (message == null) return;
        // 过滤单独自己的消息
        if (TOKEN.equals(message.token)) {
            onTimeoutMessage(message);
        }
    }

    public void onTimeoutMessage(EventMessage message) {
        // The request timer marks timedOut and closes the link; the result comes from a state
        // change that follows, if any.
        if (message.what == TIMEOUT_WHAT) {
            timedOut = true;
            uSDKLogger.d("BLE", "HAL", "%s invoke timer hashcode = %d", this.getClass().getSimpleName(), this.hashCode());
            disconnect();
        }
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        // Any state other than connected ends the request, with ERR_USDK_TIMEOUT after the timer
        // has fired and otherwise the status mapped through errorFromCode.
        if (BluetoothProfile.STATE_CONNECTED != newState) {
            uSDKError error = timedOut ? ErrorConst.ERR_USDK_TIMEOUT.toError() : errorFromCode(status);
            fail(error);
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
        // A callback that a subclass does not override throws MethodNotImplException, so each
        // subclass must override every callback its operation triggers.
        throw new MethodNotImplException("onMtuChanged");
    }

    @Override
    public void onServicesDiscovered(int status) {
        throw new MethodNotImplException("onServicesDiscovered");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status, byte[] value) {
        throw new MethodNotImplException("onCharacteristicWrite");
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status, byte[] readValue) {
        throw new MethodNotImplException("onCharacteristicRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        throw new MethodNotImplException("onDescriptorWrite");
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] bytes) {
        throw new MethodNotImplException("onDescriptorRead");
    }

    public String getGattProfile() {
        // Returns the discovered services as JSON, which BleConnectRequest compares with
        // EMPTY_PROFILE.
        return connection.servicesToJson();
    }

    public boolean setCharacteristicNotification(String serviceUuid, String characteristicUuid, boolean enable) {
        try {
            UUID service = UUID.fromString(serviceUuid);
            UUID character = UUID.fromString(characteristicUuid);
            return connection.setCharacteristicNotification(service, character, enable);
        } catch (Exception e) {
            uSDKLogger.w("BLE", "HAL", "setCharacteristicNotification get Exception : %s", e);
        }
        return false;
    }

    public boolean writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] data) {
        try {
            UUID service = UUID.fromString(serviceUuid);
            UUID character = UUID.fromString(characteristicUuid);
            return connection.writeCharacteristic(service, character, data);
        } catch (Exception e) {
            uSDKLogger.w("BLE", "HAL", "writeCharacteristic get Exception : %s", e);
        }
        return false;
    }

    public boolean readDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid) {
        try {
            UUID service = UUID.fromString(serviceUuid);
            UUID character = UUID.fromString(characteristicUuid);
            UUID descriptor = UUID.fromString(descriptorUuid);
            return connection.readDescriptor(service, character, descriptor);
        } catch (Exception e) {
            uSDKLogger.w("BLE", "HAL", "readDescriptor get Exception : %s", e);
        }
        return false;
    }

    public boolean writeDescriptor(String serviceUuid, String characteristicUuid, String descriptorUuid, byte[] data) {
        try {
            UUID service = UUID.fromString(serviceUuid);
            UUID character = UUID.fromString(characteristicUuid);
            UUID descriptor = UUID.fromString(descriptorUuid);
            return connection.writeDescriptor(service, character, descriptor, data);
        } catch (Exception e) {
            uSDKLogger.w("BLE", "HAL", "writeDescriptor get Exception : %s", e);
        }
        return false;
    }
}
