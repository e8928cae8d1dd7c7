/*
 * Carries BLE requests from the native side to the ble.BleHal client and sends the results to the
 * app.ble.BleHal singleton. Each request comes with a respFuncPointer/contextPointer pair. Each
 * request method builds a callback that captures that pair and passes it to the matching client
 * call. The callback logs the outcome and, for scan, connect, disconnect, read, write and incoming
 * notify data, calls a ...Resp method on app.ble.BleHal. That call gets 0 on success or the
 * uSDKError code on failure. Adapter and connection state registrations use forwarder classes that
 * keep the pair in final fields. Stop, disable and no-response write calls only log.
 */
package ble;

import app.ble.hal.EventReporter;
import app.task.ProgressListener;
import ble.scan2.ScanTimeListener;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import pair.NamedCount;

/**
 * Turns requests into calls on the ble package's BleHal client and reports every result back
 * through app.ble.BleHal. The respFuncPointer/contextPointer pair each request carries is
 * returned unchanged with its result.
 */
public class BleHalAdapter implements EventReporter, ScanTimeListener, ProgressListener {

    /**
     * Fetched once when the adapter is constructed. Every request method below goes through this
     * one instance, so replacing it redirects scans, connections and GATT calls together.
     */
    public BleHal client = BleHal.getInstance();

    @Override
    public void search(long respFuncPointer, long contextPointer) {
        // The lambda captures both pointers, so every result from this scan comes back
        // with the same pair. A later search starts a new scan with its own pair.
        BleScanResultListener rsp = (state, deviceId, typeName, majorMinor, broadcastData)
                -> app.ble.BleHal.getInstance().searchResp(state, deviceId, typeName, majorMinor, broadcastData, respFuncPointer, contextPointer);

        client.startScan(rsp);
    }

    @Override
    public void stopSearch() {
        // No pointer pair is involved here: the stop outcome is only logged, and nothing is sent
        // to app.ble.BleHal.
        client.stopScan(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "searchStop onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "searchStop onFailure <%s>", error);
            }
        });
    }

    @Override
    public void registerBtStateListener(long respFuncPointer, long contextPointer) {
        uSDKLogger.d("BLE", "HAL", "registerBleStateListener");

        // When both values are 0, setAdapterListener gets null instead of a forwarder. Any nonzero
        // value in either one creates a forwarder.
        BleStateListener rsp = null;
        if ((0 != respFuncPointer || 0 != contextPointer)) {
            rsp = new BleStateForwarder(respFuncPointer, contextPointer);
        }

        client.setAdapterListener(rsp);
    }

    /**
     * Keeps the pointer pair from one registration and forwards each adapter state change with
     * that pair. Only newState is converted and sent; oldState appears only in the log.
     */
    public static class BleStateForwarder implements BleStateListener {

        public final long respFuncPointer;
        public final long contextPointer;

        public BleStateForwarder(long respFuncPointer, long contextPointer) {
            this.respFuncPointer = respFuncPointer;
            this.contextPointer = contextPointer;
        }

        @Override
        public void onStateChanged(int oldState, int newState) {
            uSDKLogger.d("BLE", "HAL", "IBleStateListener onStateChanged <%d -> %d>", oldState, newState);
            // bluetoothState2CAE turns the client's state value into the code passed on, so a new
            // client state value reaches the native side only in the form that conversion gives
            // it.
            app.ble.BleHal.getInstance().btStateNotifyResp(BluetoothUtils.bluetoothState2CAE(newState)
                    , respFuncPointer, contextPointer);
        }
    }

    /**
     * Uses the same zero rule as registerBtStateListener: a 0/0 pair passes null for this deviceId, and any
     * other pair installs a forwarder.
     */
    @Override
    public void setConnectStateListener(String deviceId, long respFuncPointer, long contextPointer) {
        BleConnectStateListener rsp = null;
        if (0 != respFuncPointer || 0 != contextPointer) {
            rsp = new ConnectStateForwarder(respFuncPointer, contextPointer);
        }

        client.setConnectListener(deviceId, rsp);
    }

    /**
     * Per-device counterpart of BleStateForwarder. deviceId comes from the callback argument
     * rather than from a field, so the response carries whatever device id the client reports.
     */
    public static class ConnectStateForwarder implements BleConnectStateListener {

        public final long respFuncPointer;
        public final long contextPointer;

        public ConnectStateForwarder(long respFuncPointer, long contextPointer) {
            this.respFuncPointer = respFuncPointer;
            this.contextPointer = contextPointer;
        }

        @Override
        public void onConnectStateChanged(String deviceId, int state) {
            uSDKLogger.d("BLE", "HAL", "BleConnectStateListener <%s> onConnectStateChanged <%d>", deviceId, state);
            app.ble.BleHal.getInstance().devConnectStateResp(mapConnectState(state), deviceId, respFuncPointer
                    , contextPointer);
        }

        // Maps the reported connection state to the code passed on to the native layer.
        public final int mapConnectState(int state) {
            // Only two inputs have their own code: 2 gives 0 and 19 gives 2. Any other value, for
            // example 5 or 0, falls to default and gives 1, so an unlisted client state still
            // yields a code without a change here.
            switch (state) {
                case 2:
                    return 0;
                case 19:
                    return 2;
                default:
                    return 1;
            }
        }
    }

    @Override
    public void connect(String deviceId, long respFuncPointer, long contextPointer) {
        // A connect request is served by discoverServices. The single response reflects that
        // call's outcome and is sent only when it completes.
        client.discoverServices(deviceId, new ICallback<NamedCount>() {
            @Override
            public void onSuccess(NamedCount data) {
                // On success the NamedCount name is sent as the string argument and its count,
                // logged as mtu, is passed last. For example a count of 185 gives
                // sendConnectResp(0, deviceId, name, pointers..., 185).
                uSDKLogger.d("BLE", "HAL", "connect <%s> onSuccess mtu = %d, p = <%s>", deviceId, data.count, data.name);
                app.ble.BleHal.getInstance().sendConnectResp(0, deviceId, data.name, respFuncPointer, contextPointer, data.count);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "connect <%s> onFailure <%s>", deviceId, error);
                // Failure keeps the same response shape with the error code, a null name and a
                // count of 0. The receiver has to check the code before using the name or the
                // count.
                app.ble.BleHal.getInstance().sendConnectResp(error.getCode(), deviceId, null, respFuncPointer, contextPointer,
                        0);
            }
        });
    }

    @Override
    public void disconnect(String deviceId, long respFuncPointer, long contextPointer) {
        client.disconnect(deviceId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "disconnect <%s> onSuccess", deviceId);
                // Status is 0 here and error.getCode() on failure, and deviceId is echoed in both
                // cases.
                app.ble.BleHal.getInstance().sendDisconnectResp(0, deviceId, respFuncPointer, contextPointer);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disconnect <%s> onFailure <%s>", deviceId, error);
                app.ble.BleHal.getInstance().sendDisconnectResp(error.getCode(), deviceId, respFuncPointer, contextPointer);
            }
        });
    }

    @Override
    public void readCharacteristic(String deviceId, String serviceId, String characterId, long respFuncPointer, long contextPointer) {
        client.readCharacteristic(deviceId, serviceId, characterId, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                uSDKLogger.d("BLE", "HAL", "readCharacteristic <%s> character <%s> onSuccess", deviceId, characterId);
                // The read bytes are forwarded as delivered. On failure null takes their place
                // next to the error code.
                app.ble.BleHal.getInstance().sendReadResp(0, deviceId, serviceId, characterId, data, respFuncPointer,
                        contextPointer);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "readCharacteristic <%s> character <%s> onFailure <%s>", deviceId,
                        characterId, error);
                app.ble.BleHal.getInstance().sendReadResp(error.getCode(), deviceId, serviceId, characterId, null,
                        respFuncPointer, contextPointer);
            }
        });
    }

    @Override
    public void writeCharacteristicNoRsp(String deviceId, String serviceId, String characterId, byte[] data, long respFuncPointer, long contextPointer) {
        // Success and failure are only logged; no response call is made for this write.
        client.writeCharacteristicNoResponse(deviceId, serviceId, characterId, data, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristicNoRsp <%s> character <%s> onSuccess", deviceId, characterId);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristicNoRsp <%s> character <%s> onFailure <%s>", deviceId,
                        characterId, error);
            }
        });
    }

    @Override
    public void writeCharacteristic(String deviceId, String serviceId, String characterId, byte[] data, long respFuncPointer, long contextPointer) {
        // Unlike writeCharacteristicNoRsp, completion is reported through sendWriteResp with 0 or
        // the error code.
        client.writeCharacteristic(deviceId, serviceId, characterId, data, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristic <%s> character <%s> onSuccess", deviceId, characterId);
                app.ble.BleHal.getInstance().sendWriteResp(0, deviceId, serviceId, characterId, respFuncPointer, contextPointer);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristic <%s> character <%s> onFailure <%s>", deviceId,
                        characterId, error);
                app.ble.BleHal.getInstance().sendWriteResp(error.getCode(), deviceId, serviceId, characterId, respFuncPointer
                        , contextPointer);
            }
        });
    }

    @Override
    public void enableNotification(String deviceId, String serviceId, String characterId,
                              long respFuncPointer, long contextPointer) {
        // Enabling succeeds or fails with only a log line; only onNotify reaches app.ble.BleHal.
        // The same pointer pair is sent with each notification for as long as the client keeps
        // calling onNotify.
        BleNotifyCallback<Void> rsp = new BleNotifyCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "enableNotification onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "enableNotification onFailure <%s>", error);
            }

            @Override
            public void onNotify(String deviceId, String serviceId, String characterId, byte[] data) {
                uSDKLogger.d("BLE", "HAL", "enableNotification <%s> onNotify <%s>", deviceId, characterId);
                app.ble.BleHal.getInstance().notifyCharacteristicResp(deviceId, serviceId, characterId, data, respFuncPointer
                        , contextPointer);
            }
        };

        client.enableNotification(deviceId, serviceId,
                characterId, rsp);
    }

    @Override
    public void enableIndication(String deviceId, String serviceId, String characterId, long respFuncPointer, long contextPointer) {
        // Indications go through the same notifyCharacteristicResp call as notifications, with the
        // same arguments, so the receiver cannot tell the two apart by the call.
        client.enableIndication(deviceId, serviceId, characterId, new BleNotifyCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "enableIndication onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onFailure <%s>", error);
            }

            @Override
            public void onNotify(String deviceId, String serviceId, String characterId, byte[] data) {
                uSDKLogger.d("BLE", "HAL", "enableIndication <%s> onNotify <%s>", deviceId, characterId);
                app.ble.BleHal.getInstance().notifyCharacteristicResp(deviceId, serviceId, characterId, data, respFuncPointer, contextPointer);
            }
        });
    }

    @Override
    public void disableNotification(String deviceId, String serviceId, String characterId) {
        // No pointer pair is taken, so disabling produces no response; the outcome is only logged.
        client.disableNotification(deviceId, serviceId, characterId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onFailure <%s>", error);
            }
        });
    }

    @Override
    public void disableIndication(String deviceId, String serviceId, String characterId) {
        // Same handling as disableNotification: the outcome is only logged.
        client.disableIndication(deviceId, serviceId, characterId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                uSDKLogger.d("BLE", "HAL", "disableIndication onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableIndication onFailure <%s>", error);
            }
        });
    }

    @Override
    public void readDescriptor(String deviceId, String serviceId, String characterId, String descriptorId, long respFuncPointer, long contextPointer) {
        // The result goes through the same sendReadResp call as readCharacteristic, with
        // characterId; descriptorId appears only in the log lines.
        client.readDescriptor(deviceId, serviceId, characterId, descriptorId, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                uSDKLogger.d("BLE", "HAL", "readDescriptor <%s> descriptor <%s> onSuccess", deviceId, descriptorId);
                app.ble.BleHal.getInstance().sendReadResp(0, deviceId, serviceId, characterId, data, respFuncPointer,
                        contextPointer);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "readDescriptor <%s> descriptor <%s> onFailure <%s>", deviceId,
                        descriptorId, error);
                app.ble.BleHal.getInstance().sendReadResp(error.getCode(), deviceId, serviceId, characterId, null,
                        respFuncPointer, contextPointer);
            }
        });
    }

    @Override
    public void writeDescriptor(String deviceId, String serviceId, String characterId, String descriptorId, byte[] data, long respFuncPointer, long contextPointer) {
        // The callback is typed byte[], but the success value is not forwarded. Completion goes
        // through sendWriteResp with characterId, just as writeCharacteristic does.
        client.writeDescriptor(deviceId, serviceId, characterId, descriptorId, data, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                uSDKLogger.d("BLE", "HAL", "writeDescriptor <%s> descriptor <%s> onSuccess", deviceId, descriptorId);
                app.ble.BleHal.getInstance().sendWriteResp(0, deviceId, serviceId, characterId, respFuncPointer, contextPointer);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeDescriptor <%s> descriptor <%s> onFailure <%s>", deviceId,
                        descriptorId, error);
                app.ble.BleHal.getInstance().sendWriteResp(error.getCode(), deviceId, serviceId, characterId, respFuncPointer,
                        contextPointer);
            }
        });
    }
}
