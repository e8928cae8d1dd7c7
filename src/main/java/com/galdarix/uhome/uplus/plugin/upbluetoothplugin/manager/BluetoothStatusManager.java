/*
 * Owns the plugin's BLE state as one process-wide instance. Scan results collect in an
 * address-keyed map and are pushed as a full list to device-list listeners, while GATT handles and
 * connection flags are kept per address. Each asynchronous GATT request parks its callback in a
 * pending map under address plus operation name until the matching gattCallback method completes
 * it. The maps are guarded by the instance lock and the listener lists are copy-on-write. A device
 * must be connected before service, characteristic, read, write or notify calls, and its services
 * discovered before a service can be found.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.galdarix.uhome.uplus.plugin.basecore.UpJsonResultCallback;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BleDeviceListChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BleStateChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.CharacteristicChangeListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.model.WriteValueParameter;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.util.Hex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE of the plugin: scanning (devices found since the last clean, keyed by address), GATT
 * connections by address, their services and characteristics, reads, writes and notifications.
 * Answers go to the action's callback on the main thread ("000000" success); an operation waits
 * for the device's GATT callback. Failures: 220003 no Bluetooth, 220001 Bluetooth off, 220005
 * device not found, 220006 not connected, 220007 operation failed, 220018 no such service,
 * 220019 no such characteristic.
 */
@SuppressLint("MissingPermission")
public class BluetoothStatusManager {
    /**
     * Standard UUID of the Client Characteristic Configuration descriptor (0x2902); writing it
     * turns a characteristic's notifications or indications on at the device.
     */
    static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap keeps first-seen order: a repeated result for an address replaces the value
     * but keeps its place in the list.
     */
    private final Map<String, ScanResult> found = new LinkedHashMap<>();
    /**
     * Holds one handle per address from connectGatt until a failed or dropped connection or clean;
     * a handle whose connected flag is not true means a connect is under way.
     */
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /**
     * Set true or false by the first connection-state callback for an address; null for an address
     * never reported.
     */
    private final Map<String, Boolean> connected = new HashMap<>();
    /** the callback waiting for each device's next GATT answer, keyed by address + operation */
    private final Map<String, UpJsonResultCallback> pending = new HashMap<>();
    private final List<BleStateChangeListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<BleDeviceListChangeListener> deviceListListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the caller's id; each value pairs the characteristic UUID to match with its
     * listener, so adding under an existing id replaces the old subscription.
     */
    private final Map<String, Map.Entry<String, CharacteristicChangeListener>> characteristicListeners = new LinkedHashMap<>();
    private Context context;
    /**
     * volatile because scan callbacks, the state receiver and callers write it from different
     * threads without the lock.
     */
    private volatile boolean scanning;

    private BluetoothStatusManager() {
    }

    private static final class Singleton {
        private static final BluetoothStatusManager INSTANCE = new BluetoothStatusManager();
    }

    public static BluetoothStatusManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Registers a receiver for adapter on/off changes; the kept context is later needed by
     * connectGatt.
     */
    public synchronized void init(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing state extra reads as ERROR, which notifyState reports as resetting.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                notifyState(state);
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Sets the flag only and neither starts nor stops a scan, but the flag decides whether scanBle
     * stops a running scan first and whether clean stops one.
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    // ------------------------------------------------------------------ listeners

    public void attachBluetoothStatusListener(BleStateChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeBluetoothStatusListener(BleStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void attachDeviceListChangedListener(BleDeviceListChangeListener listener) {
        deviceListListeners.add(listener);
    }

    public void removeDeviceListChangedListener(BleDeviceListChangeListener listener) {
        deviceListListeners.remove(listener);
    }

    /**
     * Synchronized because onCharacteristicChanged reads this map under the same lock from the
     * GATT callback thread.
     */
    public synchronized void addCharacteristicChangeListener(String id, String characteristicUUID, CharacteristicChangeListener listener) {
        characteristicListeners.put(id, new java.util.AbstractMap.SimpleEntry<>(characteristicUUID, listener));
    }

    public synchronized void removeCharacteristicChangeListener(String id) {
        characteristicListeners.remove(id);
    }

    /**
     * STATE_ON maps to poweredOn, STATE_OFF to poweredOff, and every other value, including the
     * turning states and ERROR, to resetting.
     */
    private void notifyState(int state) {
        String name = state == BluetoothAdapter.STATE_ON ? "poweredOn"
                : state == BluetoothAdapter.STATE_OFF ? "poweredOff" : "resetting";
        if (state == BluetoothAdapter.STATE_OFF) {
            // Turning the adapter off ends any scan, so the flag is reset and a later scanBle does
            // not try to stop a scan that no longer exists.
            scanning = false;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("state", name);
        } catch (JSONException e) {
            Log.logger().warn("state", e);
        }
        // Listeners run on the receiver's thread, which is the main thread for a receiver
        // registered without a handler, and all of them share one JSONObject.
        for (BleStateChangeListener listener : stateListeners) {
            listener.onStateChanged(json);
        }
    }

    // ------------------------------------------------------------------ scanning

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result == null || result.getDevice() == null) {
                return;
            }
            // Stored under the lock because devicesJson and clean read and clear the map from
            // other threads.
            synchronized (BluetoothStatusManager.this) {
                found.put(result.getDevice().getAddress(), result);
            }
            // The whole list since the last clean is rebuilt on every result, so with 20 devices
            // found each new advertisement serialises 20 entries.
            JSONObject list = new JSONObject();
            try {
                list.put("devices", devicesJson());
            } catch (JSONException e) {
                Log.logger().warn("devices", e);
            }
            // The list is built before posting, so listeners get a snapshot even if more results
            // arrive in the meantime.
            main.post(() -> {
                for (BleDeviceListChangeListener listener : deviceListListeners) {
                    listener.onDeviceListChanged(list);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.logger().warn("BLE scan failed {}", errorCode);
            // After a failed scan the flag is cleared, so the next scanBle starts without stopping
            // first.
            scanning = false;
        }
    };

    /**
     * Steps run in this order: adapter check, optional clear of earlier results, filter build,
     * stop of a running scan, start. With clean set and a bad UUID, the earlier results are
     * already gone when the failure is answered.
     */
    public void scanBle(boolean clean, JSONArray serviceUuids, UpJsonResultCallback callback) {
        BluetoothLeScanner scanner = scanner(callback);
        if (scanner == null) {
            return;
        }
        if (clean) {
            synchronized (this) {
                found.clear();
            }
        }
        List<ScanFilter> filters = new ArrayList<>();
        if (serviceUuids != null) {
            for (int i = 0; i < serviceUuids.length(); i++) {
                String uuid = serviceUuids.optString(i);
                // Empty entries are skipped; an array with none left scans without a filter and so
                // matches every device.
                if (!uuid.isEmpty()) {
                    try {
                        // ParcelUuid.fromString needs the full dashed form, such as
                        // 0000180d-0000-1000-8000-00805f9b34fb; a short form like 180d throws and
                        // fails the whole request with 220007 before any scan starts.
                        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuid)).build());
                    } catch (IllegalArgumentException e) {
                        Log.logger().warn("service uuid {}", uuid);
                        answer(callback, failure("220007", "扫描失败"));
                        return;
                    }
                }
            }
        }
        // A running scan is stopped before restarting, because starting again with a callback that
        // is still registered is reported as already started.
        if (scanning) {
            scanner.stopScan(scanCallback);
        }
        // Default ScanSettings; success is answered as soon as startScan returns, before any
        // result, and a later start failure shows only through onScanFailed.
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        scanning = true;
        answer(callback, success(null));
    }

    public void stopScan(UpJsonResultCallback callback) {
        BluetoothLeScanner scanner = scanner(callback);
        if (scanner == null) {
            return;
        }
        scanner.stopScan(scanCallback);
        scanning = false;
        answer(callback, success(null));
    }

    /**
     * Answers the current found list without touching the scanner, so it works while stopped and
     * gives an empty array after a clean.
     */
    public void getPeripheral(UpJsonResultCallback callback) {
        answer(callback, success(devicesJson()));
    }

    private synchronized JSONArray devicesJson() {
        JSONArray devices = new JSONArray();
        for (ScanResult result : found.values()) {
            JSONObject device = new JSONObject();
            try {
                device.put("peripheralUUID", result.getDevice().getAddress());
                // The name falls back from the advertised name to the device's own name, then to
                // an empty string.
                device.put("name", result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                        ? result.getScanRecord().getDeviceName()
                        : result.getDevice().getName() != null ? result.getDevice().getName() : "");
                device.put("RSSI", result.getRssi());
                byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                // The raw advertisement bytes as hex, so bytes 02 01 06 become 020106; an empty
                // string when the record has no bytes.
                device.put("advertisData", bytes == null ? "" : new String(Hex.encodeHex(bytes)));
            } catch (JSONException e) {
                Log.logger().warn("device", e);
            }
            devices.put(device);
        }
        return devices;
    }

    /**
     * Reads the default adapter on each call and answers any failure itself, so callers just
     * return on null: no adapter gives 220003, an adapter that is off or has no LE scanner gives
     * 220001.
     */
    private BluetoothLeScanner scanner(UpJsonResultCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            answer(callback, failure("220003", "设备不支持蓝牙"));
            return null;
        }
        if (!adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            answer(callback, failure("220001", "蓝牙未开启"));
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    // ------------------------------------------------------------------ connections

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            // Counted as connected only when the new state is CONNECTED and the status is success;
            // a CONNECTED report with an error status is handled as a failure.
            boolean isConnected = newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS;
            synchronized (BluetoothStatusManager.this) {
                connected.put(address, isConnected);
                // A failed or dropped connection removes the handle, so a later connectBleDevice
                // can open a new one.
                if (!isConnected) {
                    gatts.remove(address);
                }
            }
            if (isConnected) {
                complete(address, "connect", success(null));
            } else {
                // The handle is closed here because it has already left gatts and nothing else
                // will close it.
                gatt.close();
                // Every operation that may be waiting on this device is completed: requests in
                // progress fail and a waiting disconnect succeeds, while complete does nothing for
                // operations with no stored callback.
                complete(address, "connect", failure("220007", "连接失败"));
                complete(address, "read", failure("220007", "读取失败"));
                complete(address, "write", failure("220007", "写入失败"));
                complete(address, "services", failure("220007", "获取服务失败"));
                complete(address, "notify", failure("220007", "订阅失败"));
                complete(address, "disconnect", success(null));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            // A failed discovery answers the failure without listing any services.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                complete(address, "services", failure("220007", "获取服务失败"));
                return;
            }
            JSONArray services = new JSONArray();
            for (BluetoothGattService service : gatt.getServices()) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uuid", service.getUuid().toString());
                    // isPrimary is true for SERVICE_TYPE_PRIMARY and false for secondary services.
                    json.put("isPrimary", service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY);
                } catch (JSONException e) {
                    Log.logger().warn("service", e);
                }
                services.put(json);
            }
            complete(address, "services", success(services));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            String address = gatt.getDevice().getAddress();
            // The answer carries the value as hex together with the address and the service and
            // characteristic UUIDs, the same shape that notification listeners receive.
            complete(address, "read", status == BluetoothGatt.GATT_SUCCESS
                    ? success(valueJson(address, characteristic, value)) : failure("220007", "读取失败"));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            complete(gatt.getDevice().getAddress(), "write",
                    status == BluetoothGatt.GATT_SUCCESS ? success(null) : failure("220007", "写入失败"));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // setNotify is the only method here that writes descriptors, so any descriptor-write
            // result completes the waiting notify request.
            complete(gatt.getDevice().getAddress(), "notify",
                    status == BluetoothGatt.GATT_SUCCESS ? success(null) : failure("220007", "订阅失败"));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The change is built once and shared by every matching listener.
            JSONObject json = valueJson(gatt.getDevice().getAddress(), characteristic, value);
            String uuid = characteristic.getUuid().toString();
            List<CharacteristicChangeListener> listeners = new ArrayList<>();
            // Matching listeners are copied under the lock, so the posted loop runs without the
            // lock and is unaffected by later removals.
            synchronized (BluetoothStatusManager.this) {
                for (Map.Entry<String, CharacteristicChangeListener> entry : characteristicListeners.values()) {
                    // Matching uses only the characteristic UUID, ignoring case, not the address
                    // or the service, so a subscription to one UUID gets changes from every
                    // connected device that has it.
                    if (uuid.equalsIgnoreCase(entry.getKey())) {
                        listeners.add(entry.getValue());
                    }
                }
            }
            main.post(() -> {
                for (CharacteristicChangeListener listener : listeners) {
                    listener.onValueChanged(json);
                }
            });
        }
    };

    /**
     * A missing adapter or a malformed address answers 220005 without a device lookup, and an
     * address already flagged connected answers success at once.
     */
    public void connectBleDevice(String address, UpJsonResultCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            answer(callback, failure("220005", "设备未找到"));
            return;
        }
        if (Boolean.TRUE.equals(connected(address))) {
            answer(callback, success(null));
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        synchronized (this) {
            // A handle whose flag is not true means an earlier connect is still under way, so a
            // second connect is refused with 220007 instead of opening another GATT client.
            if (gatts.containsKey(address)) {
                answer(callback, failure("220007", "连接失败"));
                return;
            }
            // The callback is stored before connectGatt in the same locked block, so the
            // connection callback, which needs this lock in complete, cannot run before the
            // callback is there; autoConnect false with TRANSPORT_LE asks for a direct LE link.
            pending.put(address + "connect", callback);
            gatts.put(address, device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE));
        }
    }

    public void disconnect(String address, UpJsonResultCallback callback) {
        BluetoothGatt gatt = gatt(address);
        // No handle, or a handle still connecting, answers success without requesting a
        // disconnect, so a connect in progress carries on.
        if (gatt == null || !Boolean.TRUE.equals(connected(address))) {
            answer(callback, success(null));
            return;
        }
        synchronized (this) {
            // The callback waits under address plus disconnect, and onConnectionStateChange
            // answers it with success when the link drops.
            pending.put(address + "disconnect", callback);
        }
        gatt.disconnect();
    }

    public void isConnected(String address, UpJsonResultCallback callback) {
        JSONObject json = new JSONObject();
        try {
            // Boolean.TRUE.equals turns the null of an unknown address into false.
            json.put("isConnected", Boolean.TRUE.equals(connected(address)));
        } catch (JSONException e) {
            Log.logger().warn("isConnected", e);
        }
        answer(callback, success(json));
    }

    public void discoverService(String address, UpJsonResultCallback callback) {
        BluetoothGatt gatt = connectedGatt(address, callback);
        if (gatt == null) {
            return;
        }
        synchronized (this) {
            // Only one discovery per device at a time: a second request while one is waiting fails
            // with 220007 and leaves the first waiting.
            if (pending.containsKey(address + "services")) {
                answer(callback, failure("220007", "获取服务失败"));
                return;
            }
            pending.put(address + "services", callback);
        }
        // A false return means no discovery callback will come, so the stored callback is failed
        // here.
        if (!gatt.discoverServices()) {
            complete(address, "services", failure("220007", "获取服务失败"));
        }
    }

    /**
     * Answers synchronously from the services already discovered on the handle, without a GATT
     * request.
     */
    public void getPeripheralCharacteristics(String address, String serviceUuid, UpJsonResultCallback callback) {
        BluetoothGatt gatt = connectedGatt(address, callback);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = service(gatt, serviceUuid, callback);
        if (service == null) {
            return;
        }
        JSONArray characteristics = new JSONArray();
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            // Each property bit becomes a boolean; for example, properties 0x0A (READ 0x02 plus
            // WRITE 0x08) give read and write true and the other three false.
            int p = characteristic.getProperties();
            JSONObject json = new JSONObject();
            JSONObject properties = new JSONObject();
            try {
                properties.put("read", (p & BluetoothGattCharacteristic.PROPERTY_READ) != 0);
                properties.put("write", (p & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0);
                properties.put("writeWithoutResponse", (p & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0);
                properties.put("notify", (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0);
                properties.put("indicate", (p & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
                json.put("uuid", characteristic.getUuid().toString());
                json.put("properties", properties);
            } catch (JSONException e) {
                Log.logger().warn("characteristic", e);
            }
            characteristics.put(json);
        }
        answer(callback, success(characteristics));
    }

    public void readValueForCharacteristic(String address, String serviceUuid, String characteristicUuid, UpJsonResultCallback callback) {
        // characteristic() answers any not-connected, no-service or no-characteristic failure
        // itself and then returns null.
        BluetoothGattCharacteristic characteristic = characteristic(address, serviceUuid, characteristicUuid, callback);
        if (characteristic == null) {
            return;
        }
        synchronized (this) {
            if (pending.containsKey(address + "read")) {
                answer(callback, failure("220007", "读取失败"));
                return;
            }
            pending.put(address + "read", callback);
        }
        // A false return means the read was not queued, so the waiting callback is failed at once.
        if (!gatt(address).readCharacteristic(characteristic)) {
            complete(address, "read", failure("220007", "读取失败"));
        }
    }

    public void writeValueForCharacteristic(WriteValueParameter parameter, UpJsonResultCallback callback) {
        String address = parameter.getAddress();
        BluetoothGattCharacteristic characteristic = characteristic(address, parameter.getServiceUUID(),
                parameter.getCharacteristicUUID(), callback);
        if (characteristic == null) {
            return;
        }
        // Only the exact write type writeWithoutResponse skips the wait; any other value,
        // including none, writes with response.
        boolean noResponse = "writeWithoutResponse".equals(parameter.getWriteType());
        byte[] value = Hex.hexStringToBytes(parameter.getValue());
        // A write with response parks its callback under address plus write for
        // onCharacteristicWrite; a write without response has no such wait and is answered from
        // this call's status.
        if (!noResponse) {
            synchronized (this) {
                if (pending.containsKey(address + "write")) {
                    answer(callback, failure("220007", "写入失败"));
                    return;
                }
                pending.put(address + "write", callback);
            }
        }
        // This writeCharacteristic overload returns a status code, and anything other than
        // GATT_SUCCESS means the write was not queued.
        int status = gatt(address).writeCharacteristic(characteristic, value, noResponse
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (noResponse) {
                answer(callback, failure("220007", "写入失败"));
            } else {
                complete(address, "write", failure("220007", "写入失败"));
            }
        } else if (noResponse) {
            answer(callback, success(null));
        }
    }

    public void setNotify(String address, String serviceUuid, String characteristicUuid, UpJsonResultCallback callback) {
        BluetoothGattCharacteristic characteristic = characteristic(address, serviceUuid, characteristicUuid, callback);
        if (characteristic == null) {
            return;
        }
        BluetoothGatt gatt = gatt(address);
        // The local enable routes changes to onCharacteristicChanged; the device itself only
        // starts sending once the descriptor below is written.
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            answer(callback, failure("220007", "订阅失败"));
            return;
        }
        BluetoothGattDescriptor config = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        // A characteristic without a configuration descriptor answers success right after the
        // local enable, with no descriptor write.
        if (config == null) {
            answer(callback, success(null));
            return;
        }
        // Indication is chosen whenever the INDICATE bit is set, even alongside NOTIFY: properties
        // 0x30 give indication, while 0x10 alone gives notification.
        byte[] enable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        synchronized (this) {
            if (pending.containsKey(address + "notify")) {
                answer(callback, failure("220007", "订阅失败"));
                return;
            }
            pending.put(address + "notify", callback);
        }
        // A status other than success means no descriptor callback will come, so the waiting
        // notify callback is failed here.
        if (gatt.writeDescriptor(config, enable) != BluetoothGatt.GATT_SUCCESS) {
            complete(address, "notify", failure("220007", "订阅失败"));
        }
    }

    /**
     * Stops the scan, closes every connection and forgets the found devices and listeners of
     * characteristics.
     */
    public void clean() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan is stopped only when the flag says one runs and a scanner is available; the
        // flag is cleared either way.
        if (scanning && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanning = false;
        List<BluetoothGatt> open;
        // All maps are cleared under the lock; callbacks still waiting in pending are dropped
        // without an answer, and characteristic listeners must be added again.
        synchronized (this) {
            open = new ArrayList<>(gatts.values());
            gatts.clear();
            connected.clear();
            pending.clear();
            found.clear();
            characteristicListeners.clear();
        }
        // Handles are disconnected and closed outside the lock; since gatts and connected are
        // already cleared, any later connection-state callback for them finds no waiting
        // callbacks.
        for (BluetoothGatt gatt : open) {
            gatt.disconnect();
            gatt.close();
        }
    }

    // ------------------------------------------------------------------ helpers

    private synchronized Boolean connected(String address) {
        // Synchronized getters give a consistent read of maps that GATT callbacks change from
        // other threads.
        return connected.get(address);
    }

    private synchronized BluetoothGatt gatt(String address) {
        return gatts.get(address);
    }

    private BluetoothGatt connectedGatt(String address, UpJsonResultCallback callback) {
        BluetoothGatt gatt = gatt(address);
        // Both a handle and a true flag are needed, so a connect still under way or a dropped link
        // answers 220006.
        if (gatt == null || !Boolean.TRUE.equals(connected(address))) {
            answer(callback, failure("220006", "设备未连接"));
            return null;
        }
        return gatt;
    }

    /**
     * An unparsable UUID is logged and handled like an unknown one, answering 220018; getService
     * only finds services after a successful discoverService.
     */
    private BluetoothGattService service(BluetoothGatt gatt, String serviceUuid, UpJsonResultCallback callback) {
        BluetoothGattService service = null;
        try {
            service = gatt.getService(UUID.fromString(serviceUuid));
        } catch (IllegalArgumentException e) {
            Log.logger().warn("service uuid {}", serviceUuid);
        }
        if (service == null) {
            answer(callback, failure("220018", "服务不存在"));
        }
        return service;
    }

    /**
     * Chains connectedGatt and service, so the first missing piece decides the answer, 220006,
     * then 220018, then 220019, and exactly one failure is answered before null is returned.
     */
    private BluetoothGattCharacteristic characteristic(String address, String serviceUuid, String characteristicUuid, UpJsonResultCallback callback) {
        BluetoothGatt gatt = connectedGatt(address, callback);
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = service(gatt, serviceUuid, callback);
        if (service == null) {
            return null;
        }
        BluetoothGattCharacteristic characteristic = null;
        try {
            characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
        } catch (IllegalArgumentException e) {
            Log.logger().warn("characteristic uuid {}", characteristicUuid);
        }
        if (characteristic == null) {
            answer(callback, failure("220019", "特征值不存在"));
        }
        return characteristic;
    }

    private static JSONObject valueJson(String address, BluetoothGattCharacteristic characteristic, byte[] value) {
        JSONObject json = new JSONObject();
        try {
            json.put("peripheralUUID", address);
            // A characteristic with no service gives an empty serviceUUID.
            json.put("serviceUUID", characteristic.getService() == null ? "" : characteristic.getService().getUuid().toString());
            json.put("characteristicUUID", characteristic.getUuid().toString());
            json.put("value", value == null ? "" : new String(Hex.encodeHex(value)));
        } catch (JSONException e) {
            Log.logger().warn("value", e);
        }
        return json;
    }

    /**
     * Takes the callback out under the key address plus operation, so AA:BB:CC:DD:EE:FF with read
     * becomes AA:BB:CC:DD:EE:FFread; removing it means each request is answered at most once and
     * frees the slot for the next.
     */
    private void complete(String address, String operation, JSONObject result) {
        UpJsonResultCallback callback;
        synchronized (this) {
            callback = pending.remove(address + operation);
        }
        answer(callback, result);
    }

    /**
     * Posts to the main thread, so answers produced on GATT callback threads reach the page there;
     * a null callback is ignored.
     */
    private void answer(UpJsonResultCallback callback, JSONObject result) {
        if (callback != null) {
            main.post(() -> callback.onResult(result));
        }
    }

    private static JSONObject success(Object data) {
        return ResultUtil.createJsonResult("000000", "执行成功", data);
    }

    private static JSONObject failure(String code, String info) {
        return ResultUtil.createJsonResult(code, info, null);
    }
}
