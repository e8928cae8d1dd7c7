/*
 * Keeps the plugin's classic Bluetooth state in one process-wide instance. A single broadcast
 * receiver turns the system's found and bond-state events into listener calls and pairing answers.
 * Two maps guarded by the instance lock hold open sockets and waiting pairing callbacks by
 * address, and a single worker thread runs blocking socket connects and writes one after another.
 * init must run before the other calls because it sets the adapter they use; every answer is
 * posted to the main thread, and a null callback is skipped.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.uplus.plugin.basecore.UpJsonResultCallback;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BluetoothDiscoveryListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.model.classic.BluetoothClassicDevice;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.BluetoothDeviceWrapper;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl.BluetoothDeviceWrapperImpl;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.util.BluetoothClassicUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classic Bluetooth of the plugin: discovery (each device the system finds goes to the discovery
 * listeners), the bonded devices, pairing by address, and RFCOMM sockets by address (connect,
 * send, close; they block, so they run on a thread of their own). Answers go to the action's
 * callback on the main thread ("000000" success). Failures: 220006 not connected, 220007
 * operation failed.
 */
@SuppressLint("MissingPermission")
public class BluetoothClassicManager {
    /** the serial port profile, the service a connect asks for when the page names none */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * One shared Gson turns model objects into JSON text, which json() then reparses into a
     * JSONObject.
     */
    private static final Gson GSON = new Gson();

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so blocking connects and writes run strictly in the order they were queued;
     * a slow connect delays every later write.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Open sockets by address, read and changed only under the instance lock because both the
     * worker thread and callers touch it.
     */
    private final Map<String, BluetoothSocket> sockets = new HashMap<>();
    /** the callback waiting for each device's pairing to end, keyed by address */
    private final Map<String, UpJsonResultCallback> bonding = new HashMap<>();
    /**
     * Copy-on-write, so the receiver can iterate while pages add or remove listeners, without a
     * lock.
     */
    private final List<BluetoothDiscoveryListener> discoveryListeners = new CopyOnWriteArrayList<>();
    private Context context;
    private BluetoothAdapter adapter;

    private BluetoothClassicManager() {
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation makes that creation happen once across threads.
     */
    private static final class Singleton {
        private static final BluetoothClassicManager INSTANCE = new BluetoothClassicManager();
    }

    public static BluetoothClassicManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * One receiver registers for both ACTION_FOUND and ACTION_BOND_STATE_CHANGED; onReceive tells
     * them apart by the intent's action.
     */
    public synchronized void init(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Both actions carry the device as EXTRA_DEVICE; an intent without it is ignored.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Each found device is converted to the model, serialised through Gson and handed
                // to every listener at the moment of the broadcast; the manager does not collect
                // found devices.
                JSONObject found = json(BluetoothClassicUtil.convertBluetoothDevice(new BluetoothDeviceWrapperImpl(device)));
                for (BluetoothDiscoveryListener listener : discoveryListeners) {
                    listener.onDeviceFound(found);
                }
                return;
            }
            // Any intent that is not ACTION_FOUND is handled as a bond-state change; a missing
            // state extra reads as BOND_NONE and so counts as a failed pairing.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            // BONDING is an intermediate step, so the waiting callback stays until the state
            // reaches BONDED or another end state.
            if (state == BluetoothDevice.BOND_BONDING) {
                return;
            }
            UpJsonResultCallback callback;
            synchronized (BluetoothClassicManager.this) {
                // Removing under the lock hands the callback to exactly one answer; a bond change
                // for an address nobody waits on yields null, which answer ignores.
                callback = bonding.remove(device.getAddress());
            }
            answer(callback, state == BluetoothDevice.BOND_BONDED ? success(null) : failure("220007", "配对失败"));
        }
    };

    // ------------------------------------------------------------------ discovery

    public void addDiscoveryListener(BluetoothDiscoveryListener listener) {
        discoveryListeners.add(listener);
    }

    public void removeDiscoveryListener(BluetoothDiscoveryListener listener) {
        discoveryListeners.remove(listener);
    }

    public void startDiscovery(UpJsonResultCallback callback) {
        // The adapter's boolean only says whether the start request was accepted, not that any
        // device was found.
        answer(callback, adapter.startDiscovery() ? success(null) : failure("220007", "搜索失败"));
    }

    public void cancelDiscovery(UpJsonResultCallback callback) {
        answer(callback, adapter.cancelDiscovery() ? success(null) : failure("220007", "取消搜索失败"));
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    // ------------------------------------------------------------------ bonds

    public void getBondedDevices(UpJsonResultCallback callback) {
        // A null set from the adapter counts as no bonded devices, giving a success with an empty
        // array.
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // LinkedHashSet keeps the adapter's iteration order in the answered list.
        Set<BluetoothDeviceWrapper> devices = new LinkedHashSet<>();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                devices.add(new BluetoothDeviceWrapperImpl(device));
            }
        }
        JSONArray list = new JSONArray();
        for (BluetoothClassicDevice device : BluetoothClassicUtil.convertBluetoothDevice(devices)) {
            list.put(json(device));
        }
        answer(callback, success(list));
    }

    /**
     * Pairs with the device; answers when the system reports it bonded (or the pairing ended
     * without a bond). A device already bonded answers at once.
     */
    public void createBond(String address, UpJsonResultCallback callback) {
        // getRemoteDevice throws IllegalArgumentException on a malformed address, so the caller
        // must pass a checked one.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            answer(callback, success(null));
            return;
        }
        // The callback is stored before createBond, so a bond-state broadcast that arrives quickly
        // still finds it.
        synchronized (this) {
            bonding.put(address, callback);
        }
        // A false return means no pairing started, so the stored callback is taken back and failed
        // here; if the receiver already removed it, waiting is null and nothing more is sent.
        if (!device.createBond()) {
            UpJsonResultCallback waiting;
            synchronized (this) {
                waiting = bonding.remove(address);
            }
            answer(waiting, failure("220007", "配对失败"));
        }
    }

    // ------------------------------------------------------------------ sockets

    public void connect(String address, UUID service, UpJsonResultCallback callback) {
        // An address that already has a connected socket answers success at once; no new socket is
        // made and the service UUID is ignored.
        if (isConnected(address)) {
            answer(callback, success(null));
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // createRfcommSocketToServiceRecord and connect block, so they run on the io thread
        // instead of the caller's.
        io.execute(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(service);
                socket.connect();
            } catch (IOException e) {
                Log.logger().warn("classic connect " + address, e);
                // close accepts null, which covers a failure inside
                // createRfcommSocketToServiceRecord before any socket exists.
                close(socket);
                answer(callback, failure("220007", "连接失败"));
                return;
            }
            BluetoothSocket previous;
            // Inside the lambda, this is still the manager, so this block locks the same monitor
            // as the other methods.
            synchronized (this) {
                previous = sockets.put(address, socket);
            }
            // Two connects queued for one address both run; the later socket replaces the earlier
            // one, which is closed here outside the lock.
            close(previous);
            answer(callback, success(null));
        });
    }

    /**
     * Holds the lock only for the map read; a socket that is stored but no longer connected
     * reports false.
     */
    public synchronized boolean isConnected(String address) {
        BluetoothSocket socket = sockets.get(address);
        return socket != null && socket.isConnected();
    }

    public void send(String address, byte[] value, UpJsonResultCallback callback) {
        BluetoothSocket socket;
        synchronized (this) {
            // The socket is read under the lock but used outside it, so a closeConnection that
            // runs before the queued write makes that write fail with 220007 rather than 220006.
            socket = sockets.get(address);
        }
        if (socket == null || !socket.isConnected()) {
            answer(callback, failure("220006", "设备未连接"));
            return;
        }
        io.execute(() -> {
            try {
                // The write runs on the io thread because it can block; success is answered only
                // after flush returns.
                OutputStream out = socket.getOutputStream();
                out.write(value);
                out.flush();
                answer(callback, success(null));
            } catch (IOException e) {
                Log.logger().warn("classic send " + address, e);
                answer(callback, failure("220007", "发送失败"));
            }
        });
    }

    public void closeConnection(String address, UpJsonResultCallback callback) {
        BluetoothSocket socket;
        synchronized (this) {
            // Removing the socket first means a later isConnected or send no longer sees it; an
            // unknown address closes nothing and still answers success.
            socket = sockets.remove(address);
        }
        close(socket);
        answer(callback, success(null));
    }

    /**
     * Stops the discovery, closes every socket and forgets the pairings waiting; the discovery
     * listeners stay until their pages detach them.
     */
    public void release() {
        // adapter is null when init never ran, so release also works without a prior init.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        List<BluetoothSocket> open;
        // Sockets are copied out and both maps cleared under the lock, then closed outside it so
        // blocking closes do not hold the monitor; waiting pairing callbacks are dropped without
        // an answer.
        synchronized (this) {
            open = new ArrayList<>(sockets.values());
            sockets.clear();
            bonding.clear();
        }
        for (BluetoothSocket socket : open) {
            close(socket);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.logger().warn("classic close", e);
        }
    }

    /**
     * Serialises with Gson and reparses, giving a JSONObject keyed by the model's field names; a
     * parse failure yields an empty object.
     */
    private static JSONObject json(Object device) {
        try {
            return new JSONObject(GSON.toJson(device));
        } catch (JSONException e) {
            Log.logger().warn("device", e);
            return new JSONObject();
        }
    }

    /**
     * Every answer goes through main.post, so callbacks run on the main thread even when the
     * result comes from the io thread or a broadcast.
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
