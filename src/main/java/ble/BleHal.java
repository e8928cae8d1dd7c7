/*
 * Bridges BLE calls and system events to listeners through a shared EventBus. Each public
 * operation wraps its arguments and an ICallback<Bundle> into a BleRequest2 and posts it.
 * handleRequest, subscribed on the same bus, runs the request against BleScanFacade or
 * BleDeviceManager, and the wrapping callback turns the result Bundle into the caller's typed
 * result. Incoming Intents, from the adapter-state receiver or from bus messages, go through
 * handleIntent, which finds listeners kept per device address: connect-state listeners directly,
 * characteristic listeners in an inner map keyed by joinKey(service, characteristic). A
 * characteristic listener is added or removed only after its enable or disable request reports
 * success.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.ble.hal.BleDeviceManager;
import app.ble2.BleRequest2;
import app.ble2.BleRequest2.RequestType;
import ble.scan2.BleScanFacade;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import pair.IntPair;
import pair.NamedCount;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BleHal {

    /**
     * handleMessage ignores any EventBus message whose token differs from this value.
     */
    public static final String TOKEN = "b";

    public static final int MSG_INTENT = 1;
    /**
     * MSG_STATE is the only what-code that handleMessage acts on.
     */
    public static final int MSG_STATE = 2;

    /**
     * The handling is posted as an EventBus event instead of running inside onReceive, so
     * handleIntent runs when the bus delivers that event.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            uSDKLogger.d("BLE", "HAL", "onReceive %s", intent.getAction());
            EventBus.getInstance().sendEvent(() -> dispatchIntent(BleHal.this, intent));
        }
    };

    /**
     * Outer key is the device address, inner key is joinKey(service, characteristic). The enable
     * success paths fill it, the disable success paths and removeListeners drain it, and
     * handleIntent reads it for character_changed Intents.
     */
    public final ConcurrentHashMap<String, HashMap<String, BleNotifyCallback<Void>>> characteristicListeners;
    /**
     * Holds at most one connect-state listener per address; setConnectListener replaces or removes
     * it.
     */
    public final ConcurrentHashMap<String, BleConnectStateListener> connectListeners;
    /**
     * A single listener for adapter state transitions, replaced rather than added to by
     * setAdapterListener.
     */
    public BleStateListener adapterListener;
    /**
     * Set once the receiver is registered with a Context. release does anything only when this is
     * true, so a registration that found no Context makes release a no-op.
     */
    public final AtomicBoolean receiverRegistered;

    public static BleHal getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: the instance is built when this class is first initialized, on the first
     * getInstance call, and JVM class initialization ensures only one is built.
     */
    public static class InstanceHolder {
        public static final BleHal instance = new BleHal();

        public static BleHal getInstance() {
            return instance;
        }
    }

    /**
     * Static hop used by the receiver's lambda so the posted work is a plain call into
     * handleIntent on the given instance.
     */
    public static void dispatchIntent(BleHal hal, Intent intent) {
        hal.handleIntent(intent);
    }

    public BleHal() {
        EventBus.getInstance().register(this);
        characteristicListeners = new ConcurrentHashMap<>();
        connectListeners = new ConcurrentHashMap<>();
        receiverRegistered = new AtomicBoolean(false);
        EventBus.getInstance().sendEvent(this::registerReceiver);
    }

    /**
     * Listens only for BluetoothAdapter.ACTION_STATE_CHANGED; the other actions handleIntent knows
     * must reach it through handleMessage or dispatchIntent.
     */
    public final void registerReceiver() {
        uSDKLogger.d("BLE", "HAL", "registerBluetoothReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            // The flag is set before the call. Without a Context nothing is registered and the
            // flag stays false.
            receiverRegistered.set(true);
            context.registerReceiver(bluetoothReceiver, intentFilter);
        } else {
            uSDKLogger.e("BLE", "HAL", "registerBluetoothReceiver failed");
        }
    }

    /**
     * Unregisters the receiver and leaves the bus together, and only when registration had
     * succeeded.
     */
    public void release() {
        if (receiverRegistered.get()) {
            unregisterReceiver();
            unregisterEventBus();
        }
    }

    public final void unregisterReceiver() {
        uSDKLogger.d("BLE", "HAL", "unregisterBluetoothReceiver");
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            context.unregisterReceiver(bluetoothReceiver);
        } else {
            uSDKLogger.e("BLE", "HAL", "unregisterBluetoothReceiver failed");
        }
    }

    public final void unregisterEventBus() {
        uSDKLogger.d("BLE", "HAL", "unregisterLocalReceiver");
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void handleMessage(EventMessage message) {
        // Accepts only messages with token "b", what equal to MSG_STATE and an Intent as obj; a
        // message with token "b" but what MSG_INTENT is dropped.
        if (message == null || !TOKEN.equals(message.token)) {
            return;
        }
        if (MSG_STATE == message.what
            && message.obj instanceof Intent) {
            handleIntent((Intent) message.obj);
        }
    }

    /**
     * Drops both the characteristic map and the connect listener for the address; the adapter
     * listener is not per device and stays.
     */
    public final void removeListeners(String address) {
        characteristicListeners.remove(address);
        connectListeners.remove(address);
    }

    // Executes a queued request against the scanner or the device manager
    @Subscribe
    public void handleRequest(BleRequest2 request) {
        RequestType type = request.getType();
        String address = request.getAddress();
        String serviceUuid = request.getService();
        String characterUuid = request.getCharacter();
        ICallback<Bundle> listener = request.getCallback();
        // Each RequestType maps to one scanner or device-manager call, and the request's callback
        // is passed through, so results reach the wrapper built in the matching public method. A
        // type with no case here is ignored.
        switch (type) {
            case SEARCH:
                BleScanFacade.getInstance().startScan(listener);
                break;
            case SEARCH_STOP:
                BleScanFacade.getInstance().stopScan(listener);
                break;
            case CONNECT:
                BleDeviceManager.getInstance().connect(address, listener);
                break;
            case DISCONNECT:
                BleDeviceManager.getInstance().disconnect(address, listener);
                break;
            case WRITE_CHARACTERISTIC:
                // The payload is read only in the write cases.
                byte[] value = request.getValue();
                BleDeviceManager.getInstance().writeCharacteristic(address, serviceUuid, characterUuid, value, listener);
                break;
            case READ_CHARACTERISTIC:
                BleDeviceManager.getInstance().read(address, serviceUuid, characterUuid, listener);
                break;
            case WRITE_CHARACTERISTIC_NO_RSP:
                BleDeviceManager.getInstance().writeCharacteristicNoRsp(address, serviceUuid, characterUuid, request.getValue(), listener);
                break;
            case WRITE_DESCRIPTOR:
                BleDeviceManager.getInstance().writeDescriptor(address, serviceUuid, characterUuid, request.getDescriptor(), request.getValue(), listener);
                break;
            case READ_DESCRIPTOR:
                BleDeviceManager.getInstance().readDescriptor(address, serviceUuid, characterUuid, request.getDescriptor(), listener);
                break;
            case ENABLE_NOTIFICATION:
                BleDeviceManager.getInstance().subscribeNotify(address, serviceUuid, characterUuid, listener);
                break;
            case DISABLE_NOTIFICATION:
                BleDeviceManager.getInstance().unsubscribe(address, serviceUuid, characterUuid, listener);
                break;
            case ENABLE_INDICATION:
                BleDeviceManager.getInstance().subscribe(address, serviceUuid, characterUuid, listener);
                break;
            case DISABLE_INDICATION:
                BleDeviceManager.getInstance().enableSubscription(address, serviceUuid, characterUuid, listener);
                break;
        }
    }

    /**
     * Dispatches on the Intent action; an Intent with any other action is ignored.
     */
    public final void handleIntent(Intent intent) {
        if ("action.character_changed".equals(intent.getAction())) {
            String address = intent.getStringExtra("extra.address");
            String serviceUuid = intent.getStringExtra("extra.service.uuid");
            String characterUuid = intent.getStringExtra("extra.character.uuid");
            byte[] bytes = intent.getByteArrayExtra("extra.byte.value");
            // Without an address no listener can be looked up, so the change is dropped silently.
            if (address == null) {
                return;
            }
            HashMap<String, BleNotifyCallback<Void>> map = characteristicListeners.get(address);
            if (map == null || map.isEmpty()) {
                return;
            }
            // The key must be built exactly as in the enable paths: service "svc" and
            // characteristic "chr" give "svc:chr", and a null UUID becomes the text "null" inside
            // the key.
            BleNotifyCallback<Void> listener = map.get(joinKey(serviceUuid, characterUuid));
            if (listener != null) {
                listener.onNotify(address, serviceUuid, characterUuid, bytes);
            }
        } else if ("action.connect_state_changed".equals(intent.getAction())) {
            String address = intent.getStringExtra("extra.address");
            // A missing state extra reads as 0 and is still passed on to the listener.
            int state = intent.getIntExtra("extra.state", 0);
            if (address == null) {
                uSDKLogger.w("BLE", "HAL", "Connect state received address is null state = %d", state);
                return;
            }
            BleConnectStateListener listener = connectListeners.get(address);
            uSDKLogger.w("BLE", "HAL", "Connect state listener = %s", StringUtil.obj2String(listener));
            if (listener != null) {
                listener.onConnectStateChanged(address, state);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Missing extras read as 0. The listener is copied to a local first, so the null check
            // and the call see the same object even if setAdapterListener runs in between.
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
            BleStateListener stateListener = adapterListener;
            if (stateListener != null) {
                stateListener.onStateChanged(oldState, newState);
            }
            // After the direct listener, the old/new pair is posted on the bus for other
            // subscribers, then the new state is recorded through BluetoothUtils.
            EventBus.getInstance().sendEvent(new IntPair(oldState, newState));
            BluetoothUtils.setBluetoothState(newState);
        }
    }

    public final void sendRequest(BleRequest2 request) {
        // Hands the request to the bus, which delivers it to the @Subscribe method handleRequest
        // instead of this method calling it.
        EventBus.getInstance().sendEvent(request);
    }

    // Listener key: the given parts joined with ':'
    public final String joinKey(String... values) {
        // No parts gives the empty string and one part is returned as is, so joinKey("a") is "a"
        // and joinKey("a", "b") is "a:b".
        if (values.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            stringBuilder.append(values[i]);
            // The separator goes only between parts, never after the last one.
            if (i < values.length - 1) {
                stringBuilder.append(":");
            }
        }
        return stringBuilder.toString();
    }

    public void startScan(BleScanResultListener listener) {
        // Each scan hit arrives as a Bundle and is unpacked into onScanResult. Missing fields fall
        // back to code -1, empty address and name, rssi -1 and a null record. A null listener or
        // bundle drops the hit.
        sendRequest(BleRequest2.requestSearch(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener == null || bundle == null) {
                    return;
                }
                // Sets the class loader the Bundle uses to unparcel its values before any get call
                // reads them.
                bundle.setClassLoader(getClass().getClassLoader());
                int code = bundle.getInt("extra.code", -1);
                String address = bundle.getString("extra.address", "");
                String name = bundle.getString("extra.name", "");
                int rssi = bundle.getInt("extra.rssi", -1);
                byte[] record = bundle.getByteArray("extra.scan.record");
                listener.onScanResult(code, address, name, rssi, record);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener == null || error == null) {
                    return;
                }
                // Failures reuse onScanResult with the error code, null address, name and record,
                // and rssi -1, so a listener receives failures through the same method as hits.
                listener.onScanResult(error.getCode(), null, null, -1, null);
            }
        }));
    }

    public void stopScan(ICallback<Void> listener) {
        // The scanner's Bundle is discarded and success becomes onSuccess(null). A failure whose
        // error is null is not forwarded, so the listener then hears nothing.
        sendRequest(BleRequest2.requestSearchStop(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void discoverServices(String address, ICallback<NamedCount> listener) {
        // Sends a connect request. On success the profile string and the MTU from the Bundle (0 if
        // absent) are passed on as a NamedCount, while a null bundle produces no callback at all.
        sendRequest(BleRequest2.requestConnect(address, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null && bundle != null) {
                    bundle.setClassLoader(getClass().getClassLoader());
                    String service = bundle.getString("extra.gatt.profile");
                    int mtu = bundle.getInt("extra.gatt.mtu", 0);
                    listener.onSuccess(new NamedCount(service, mtu));
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void disconnect(String address, ICallback<Void> listener) {
        // Forwards results the same way as stopScan. Listeners stored for this address are left in
        // place; removeListeners is what clears them.
        sendRequest(BleRequest2.requestDisconnect(address, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void writeCharacteristic(String address, String serviceUuid, String characterUuid,
                                    byte[] value, ICallback<Void> listener) {
        // The result Bundle is ignored, so only completion is reported.
        sendRequest(BleRequest2.requestWriteCharacteristic(address, serviceUuid, characterUuid, value, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void writeCharacteristicNoResponse(String address, String serviceUuid, String characterUuid,
                                              byte[] value, ICallback<Void> listener) {
        // Same callback handling as writeCharacteristic; only the request type differs.
        sendRequest(BleRequest2.requestWriteCharacteristicNoRsp(address, serviceUuid, characterUuid, value, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void readCharacteristic(String address, String serviceUuid, String characterUuid,
                                   ICallback<byte[]> listener) {
        // Returns the bytes under extra.byte.value, or null when the Bundle lacks them.
        sendRequest(BleRequest2.requestReadCharacteristic(address, serviceUuid, characterUuid, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener == null || bundle == null) {
                    return;
                }
                bundle.setClassLoader(getClass().getClassLoader());
                byte[] value = bundle.getByteArray("extra.byte.value");
                listener.onSuccess(value);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null && error != null) {
                    listener.onFailure(error);
                }
            }
        }));
    }

    public void enableNotification(String address, String serviceUuid, String characterUuid,
                                   BleNotifyCallback<Void> listener) {
        // On success the caller is told first, then the listener is stored under the address and
        // joinKey(service, characteristic), replacing any earlier listener for that pair, and
        // later character_changed Intents for the pair reach it through onNotify. On failure
        // nothing is stored. A null listener is stored too, but handleIntent never calls it.
        sendRequest(BleRequest2.requestEnableNotification(address, serviceUuid, characterUuid, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
                // Creates the per-address map the first time any characteristic of that address is
                // enabled.
                HashMap<String, BleNotifyCallback<Void>> characters = characteristicListeners.get(address);
                if (characters == null) {
                    characters = new HashMap<>();
                    characteristicListeners.put(address, characters);
                }
                characters.put(joinKey(serviceUuid, characterUuid), listener);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void disableNotification(String address, String serviceUuid, String characterUuid,
                                    ICallback<Void> listener) {
        // Removes the stored listener only after success. The per-address map stays even once
        // emptied, and handleIntent treats an empty map like a missing one.
        sendRequest(BleRequest2.requestDisableNotification(address, serviceUuid, characterUuid, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
                HashMap<String, BleNotifyCallback<Void>> characters = characteristicListeners.get(address);
                if (characters == null) {
                    return;
                }
                characters.remove(joinKey(serviceUuid, characterUuid));
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void readDescriptor(String address, String serviceUuid, String characterUuid, String descriptorUuid,
                               ICallback<byte[]> listener) {
        // Unpacks the result the same way as readCharacteristic, from the same extra key.
        sendRequest(BleRequest2.requestReadDescriptor(address, serviceUuid, characterUuid, descriptorUuid, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener == null || bundle == null) {
                    return;
                }
                bundle.setClassLoader(getClass().getClassLoader());
                byte[] value = bundle.getByteArray("extra.byte.value");
                listener.onSuccess(value);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void writeDescriptor(String address, String serviceUuid, String characterUuid,
                                String descriptorUuid,
                                byte[] value, ICallback<byte[]> listener) {
        // Typed as ICallback<byte[]>, but success delivers null and no bytes are read from the
        // result Bundle.
        sendRequest(BleRequest2.requestWriteDescriptor(address, serviceUuid, characterUuid, descriptorUuid, value, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void enableIndication(String address, String serviceUuid, String characterUuid,
                                 BleNotifyCallback<Void> listener) {
        // Stores the listener in the same map and under the same key as enableNotification, so a
        // notification and an indication on one characteristic share one slot and the later
        // success wins.
        sendRequest(BleRequest2.requestEnableIndication(address, serviceUuid, characterUuid, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
                HashMap<String, BleNotifyCallback<Void>> characters = characteristicListeners.get(address);
                if (characters == null) {
                    characters = new HashMap<>();
                    characteristicListeners.put(address, characters);
                }
                characters.put(joinKey(serviceUuid, characterUuid), listener);
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void disableIndication(String address, String serviceUuid, String characterUuid,
                                  ICallback<Void> listener) {
        // Clears the same slot as disableNotification, whichever of the two enable paths filled
        // it.
        sendRequest(BleRequest2.requestDisableIndication(address, serviceUuid, characterUuid, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
                HashMap<String, BleNotifyCallback<Void>> characters = characteristicListeners.get(address);
                if (characters == null) {
                    return;
                }
                characters.remove(joinKey(serviceUuid, characterUuid));
            }

            @Override
            public void onFailure(uSDKError error) {
                if (listener != null) {
                    if (error != null) {
                        listener.onFailure(error);
                    }
                }
            }
        }));
    }

    public void setConnectListener(String address, BleConnectStateListener listener) {
        // A null listener clears the address entry, since ConcurrentHashMap does not accept null
        // values.
        if (listener != null) {
            connectListeners.put(address, listener);
        } else {
            connectListeners.remove(address);
        }
    }

    public void setAdapterListener(BleStateListener listener) {
        // Replaces the single adapter listener. With null, adapter-state callbacks stop, while the
        // bus event and the BluetoothUtils update in handleIntent still happen.
        adapterListener = listener;
    }
}
