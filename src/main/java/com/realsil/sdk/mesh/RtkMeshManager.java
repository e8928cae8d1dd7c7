/*
 * Connects this app to Bluetooth mesh devices, either to provision a new device or to use one as a
 * proxy, through a process-wide singleton built by initial over a GattLayer and an RtkMeshScanner.
 * A connect request runs a retry loop on a background thread that waits on signal_Reconnecting,
 * and gattCallback wakes that loop when a link comes up or goes down. That callback also shifts
 * the current and previous proxy addresses kept in MeshPreferences and, for the invited device,
 * starts provisioning. MeshReceiver reacts to Bluetooth being switched on or off, failing a
 * pending provisioning or configuration step with status 18 when it goes off. getInstance returns
 * null until initial has run.
 */
package com.realsil.sdk.mesh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.mesh.dao.MeshPreferences;
import com.realsil.sdk.mesh.gattlayer.GattLayer;
import com.realsil.sdk.mesh.gattlayer.GattLayerCallback;
import com.realsil.sdk.mesh.scan.MeshScanCallback;
import com.realsil.sdk.mesh.scan.RtkMeshScanner;

import java.util.Arrays;

public class RtkMeshManager {
    /**
     * Set by the first initial call only; later initial calls keep this instance even when they
     * pass other scanner settings.
     */
    public static RtkMeshManager instance;

    /**
     * Static and overwritten by each constructor with the application context; the callbacks pass
     * it to MeshPreferences.
     */
    public static Context appContext;

    public GattLayer gattLayer;
    public RtkMeshScanner scanner;

    public static final int CONNECT_TYPE_PROXY = 0;
    public static final int CONNECT_TYPE_PROV = 1;
    /**
     * Static and set by each connect entry point just before requestConnect; gattCallback reads it
     * when a link comes up and connectDevice reads it after its last attempt, so a later connect
     * request changes how both treat an earlier one.
     */
    public static int connectType = CONNECT_TYPE_PROV;

    // connection states
    public static final int CONN_STATE_IDLE = 0;
    /**
     * connState moves only through updateConnectionState; the retry loop reads it to decide
     * whether to keep trying.
     */
    public static final int CONN_STATE_CONNECTING = 1;
    public static final int CONN_STATE_CONNECTED = 2;
    public static final int CONN_STATE_DISCONNECTING = 3;
    public static final int CONN_STATE_CLOSED = 4;

    /**
     * Set by meshProvReject and disconnectAndCloseGatt(String) to end a running retry loop;
     * connectDevice clears it when it starts, and the loop clears it when it stops on a closed,
     * aborted link.
     */
    public boolean abortConnect = false;
    /**
     * Volatile because the retry thread reads it outside connStateLock.
     */
    public volatile int connState;
    /**
     * Target of the running retry loop; disconnectAndCloseGatt and meshProvReject use it to drop
     * that link.
     */
    public String connectAddress;
    /**
     * Last address asked for through requestConnect; connectDevice clears it, and the retry loop
     * starts a connection to it when it is still set as the loop ends.
     */
    public String queuedAddress;

    /**
     * The retry loop waits on this monitor for up to period ms per attempt; each notify wakes it
     * early so it checks the link state at once instead of waiting out the timeout.
     */
    public static final Object signal_Reconnecting = new Object();

    public final Object connStateLock = new Object();
    public final Object connectionLock = new Object();
    public MeshReceiver meshReceiver;

    public boolean connected = false;
    public RtkMeshManagerCallback callback;
    /**
     * Provisioning inputs saved by meshInviteDeviceProvision and read only when a link to
     * inviteAddress comes up in provisioning mode.
     */
    public String inviteAddress;

    public byte attentionDuration = 0;
    public byte[] oobAuthValue = null;
    public int oobAuthType = 0;

    /**
     * Passed by value to the scanner in the one-argument constructor, so changing it afterwards
     * does not change that scanner.
     */
    public long scanTimeout = 6000L;

    /**
     * True while a retry loop runs; requestConnect reads it to choose between queuing the address
     * and connecting at once.
     */
    public volatile boolean reconnecting = false;

    /**
     * Handed to GattLayer.connect on every attempt; it is the only place that sets the connected
     * flag on link changes and the only source of the CONNECTED and CLOSED states.
     */
    public GattLayerCallback gattCallback =
            new GattLayerCallback() {
                @Override
                public void onConnectionStateChange(
                        String deviceAddress, boolean newState, boolean connected) {
                    super.onConnectionStateChange(deviceAddress, newState, connected);
                    ZLogger.d("address: " + deviceAddress + ", newState: " + newState + ", connectType: " + connectType + ", connected: " + connected);
                    // A true newState means the link came up; false means it went down.
                    if (newState) {
                        RtkMeshManager.this.connected = true;
                        RtkMeshManager.this.updateConnectionState(CONN_STATE_CONNECTED, true);

                        // Wakes the retry loop so it sees the new link without waiting out the
                        // rest of period.
                        synchronized (signal_Reconnecting) {
                            signal_Reconnecting.notify();
                        }
                        // update Address,
                        if (connectType == CONNECT_TYPE_PROV) {
                            ZLogger.d("CONNECT_TYPE_PROV onProvDeviceConnected connectedDeviceSize() = " + connectedDeviceSize());
                            // With exactly one link there is no earlier proxy to remember; with
                            // more, the stored proxy becomes the previous one before it is
                            // replaced by deviceAddress.
                            if (connectedDeviceSize() == 1) {
                                MeshPreferences.setPreviousProxyDevice(appContext, null);
                            } else if (connectedDeviceSize() > 1) {
                                String preProxyAddr = MeshPreferences.getProxyDevice();
                                ZLogger.d("preProxyAddr = " + preProxyAddr);
                                MeshPreferences.setPreviousProxyDevice(appContext, preProxyAddr);
                            }
                            MeshPreferences.setProxyDevice(appContext, deviceAddress);

                            // callback
                            if (callback != null) callback.onProxyDeviceConnected(deviceAddress);

                            // Only the device named in meshInviteDeviceProvision gets the invite,
                            // which runs on a new thread so this callback returns without waiting
                            // on it.
                            if (deviceAddress.equals(inviteAddress)) {
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                CoreMeshAdapter.getInstance()
                                                        .meshInviteDevice(
                                                                attentionDuration, oobAuthValue, oobAuthType);
                                                CoreMeshAdapter.getInstance().setProvisionStart(true);
                                            }
                                        }).start();
                            }
                        } else if (connectType == CONNECT_TYPE_PROXY) {
                            ZLogger.d("CONNECT_TYPE_PROXY onProxyDeviceConnected connectedDeviceSize() = " + connectedDeviceSize());
                            // In proxy mode the stored proxy always becomes the previous proxy,
                            // whatever the link count.
                            String preProxyAddr = MeshPreferences.getProxyDevice();
                            MeshPreferences.setPreviousProxyDevice(appContext, preProxyAddr);
                            MeshPreferences.setProxyDevice(appContext, deviceAddress);
                            ZLogger.d("CONNECT_TYPE_PROXY managerCallback = " + callback);
                            // callback
                            if (callback != null) callback.onProxyDeviceConnected(deviceAddress);

                            // Keeps a single proxy link: if proxy A was linked and B now connects,
                            // the previous proxy is A, so A is disconnected and closed while B
                            // stays stored as the proxy.
                            if (connectedDeviceSize() > 1) {
                                String preProxy = MeshPreferences.getPreviousProxyDevice(appContext);
                                ZLogger.d("CONNECT_TYPE_PROXY connectedDeviceSize() > 1 preProxyAddr = " + preProxy);
                                if (preProxy != null) {
                                    disconnectGatt(preProxy);
                                    closeGatt(preProxy);
                                }
                            }
                        }
                    } else {
                        RtkMeshManager.this.connected = false;
                        RtkMeshManager.this.updateConnectionState(CONN_STATE_CLOSED, true);

                        synchronized (signal_Reconnecting) {
                            signal_Reconnecting.notify();
                        }
                        // The link is closed and its address recorded as disconnected before
                        // listeners hear of it.
                        RtkMeshManager.this.closeGatt(deviceAddress);
                        MeshPreferences.setDisconnectProxyDevice(appContext, deviceAddress);
                        ZLogger.d("managerCallback = " + callback);
                        // callback
                        if (callback != null) {
                            ZLogger.d("onProxyDeviceDisconnected");
                            // Here connected is this method's parameter, which shadows the manager
                            // field set to false just above.
                            callback.onProxyDeviceDisconnected(deviceAddress, connected);
                        }

                        // Does nothing unless auto connect was enabled with setStartAutoConnect.
                        startAutoConnect();
                    }
                }
            };

    public boolean autoConnectEnabled = false;

    /**
     * Forwards only advertisements from the stored proxy address, together with that device's mesh
     * proxy service data; with no stored proxy nothing is forwarded.
     */
    public MeshScanCallback scanCallback =
            new MeshScanCallback() {
                @Override
                public void onBroadcastDeviceFound(ExtendedBluetoothDevice device) {
                    super.onBroadcastDeviceFound(device);
                    BluetoothDevice bluetoothDevice = device.device;
                    SpecScanRecord specScanRecord = device.specScanRecord;
                    String curProxyAddr = MeshPreferences.getProxyDevice();
                    if (curProxyAddr != null && curProxyAddr.equals(bluetoothDevice.getAddress())) {
                        byte[] serviceData =
                                specScanRecord.getServiceData(
                                        new ParcelUuid(GattLayer.SERVICE_MESH_PROXY_UUID));
                        // callback
                        if (callback != null) {
                            callback.onBroadcastDeviceFound(curProxyAddr, serviceData);
                        }
                    }
                }

                @Override
                public void onScanStateChanged(boolean enabled) {
                    super.onScanStateChanged(enabled);
                }
            };

    /**
     * Registered on the application context by registerBluetoothOnOffAutoStartBroadcast.
     */
    public class MeshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as 0, which matches none of the adapter states handled
                // below, so such an intent is ignored.
                int blueToothState =
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                ZLogger.v("ACTION_STATE_CHANGED: state: " + blueToothState);
                if (blueToothState == BluetoothAdapter.STATE_ON) {
                    try {
                        // Blocks the receiver's thread for 200 ms before auto connect and the
                        // onBtOn callback run.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startAutoConnect();
                    // callback
                    if (callback != null) {
                        callback.onBtOn();
                    }
                } else if (blueToothState == BluetoothAdapter.STATE_TURNING_OFF) {
                    // Scanning stops as soon as the adapter begins turning off, before STATE_OFF
                    // arrives.
                    stopScan();
                } else if (blueToothState == BluetoothAdapter.STATE_OFF) {
                    ZLogger.w("May be close bluetooth, but not disconnect, something may be error!");
                    ZLogger.w("isConnected = " + connected);
                    // callback
                    if (callback != null) {
                        callback.onBtOff();
                    }

                    // At most one pending operation is failed, checked in this order:
                    // provisioning, then app key add, then model bind, each with status 18.
                    if (CoreMeshAdapter.getInstance().getProvisionState()) {
                        ZLogger.w("BT is STATE_OFF, isProvisioning fail");
                        CoreMeshAdapter.getInstance()
                                .meshProvisionComplete((byte) 18, (byte) 0, null, (short) 0, (byte) 0, null);
                    } else if (CoreMeshAdapter.getInstance().getAddAppkeyState()) {
                        ZLogger.w("BT is STATE_OFF, isAddAppkeying fail");
                        CoreMeshAdapter.getInstance().meshCfgAppKeyAddComplete((byte) 18, 0, 0);
                    } else if (CoreMeshAdapter.getInstance().getBindModelState()) {
                        ZLogger.w("BT is STATE_OFF, isAddAppkeying fail");
                        CoreMeshAdapter.getInstance().meshCfgBindModelToAppComplete((byte) 18, 0, 0, 0);
                    }

                    // All links are dropped whichever branch above ran.
                    disconnectGatt();
                    closeGatt();
                }
            }
        }
    }

    public static RtkMeshManager getInstance() {
        return instance;
    }

    /**
     * Each overload reinitializes RtkCore and CoreMeshAdapter on every call, but builds the
     * manager only once; this one sets both debug and log printing on.
     */
    public static void initial(Context context) {
        RtkConfigure rtkConfigure = new RtkConfigure.Builder().debugEnabled(true).printLog(true)
                .build();
        RtkCore.initialize(context, rtkConfigure);

        if (instance == null) {
            instance = new RtkMeshManager(context);
        }
        CoreMeshAdapter.initial(context);
    }

    /**
     * filterEnabled and period go to the scanner in place of scanTimeout.
     */
    public static void initial(Context context, boolean filterEnabled, long period) {
        RtkConfigure rtkConfigure = new RtkConfigure.Builder().debugEnabled(true).printLog(true)
                .build();
        RtkCore.initialize(context, rtkConfigure);

        if (instance == null) {
            instance = new RtkMeshManager(context, filterEnabled, period);
        }
        CoreMeshAdapter.initial(context);
    }

    public static void initial(Context context, String logTag, boolean debugEnabled, int globalLogLevel,
                               boolean filterEnabled, long period) {
        // debugEnabled here only controls log printing; the core debug flag is always set on.
        RtkConfigure rtkConfigure = new RtkConfigure.Builder().debugEnabled(true).printLog(debugEnabled)
                .logTag(logTag).globalLogLevel(globalLogLevel).build();
        RtkCore.initialize(context, rtkConfigure);

        if (instance == null) {
            instance = new RtkMeshManager(context, filterEnabled, period);
        }
        CoreMeshAdapter.initial(context);
    }

    /**
     * Neither constructor registers a callback or receiver; gattCallback is passed on each
     * connect, and the receiver needs registerBluetoothOnOffAutoStartBroadcast.
     */
    public RtkMeshManager(Context context) {
        appContext = context.getApplicationContext();
        gattLayer = new GattLayer(appContext);
        scanner = new RtkMeshScanner(appContext, scanTimeout);
    }

    public RtkMeshManager(Context context, boolean filterEnabled, long period) {
        appContext = context.getApplicationContext();
        gattLayer = new GattLayer(appContext);
        scanner = new RtkMeshScanner(appContext, filterEnabled, period);
    }

    public GattLayer getGattLayer() {
        return gattLayer;
    }

    /**
     * Raises the field to true when GattLayer counts at least one link, but never lowers it, so it
     * reads false only after the disconnect callback cleared it and no link is counted.
     */
    public boolean isConnect() {
        ZLogger.v("isConnected: " + connected);
        if (connectedDeviceSize() >= 1) {
            connected = true;
        }
        return connected;
    }

    public void setRtkMeshManagerCallback(RtkMeshManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Gates startAutoConnect, which is off until this is called with true.
     */
    public void setStartAutoConnect(boolean enable) {
        autoConnectEnabled = enable;
    }

    /**
     * Returns false when deviceAddress already is the stored proxy or both are null; returns true
     * without connecting for a null target, otherwise starts a proxy connect. Example: stored A,
     * argument A gives false; stored null, argument B connects to B and gives true.
     */
    public boolean changeProxy(String deviceAddress, long period) {
        ZLogger.v("changeProxy deviceAddress: " + deviceAddress);
        String curProxyAddr = MeshPreferences.getProxyDevice();
        ZLogger.v("changeProxy curProxyAddr: " + curProxyAddr);
        if ((curProxyAddr != null && curProxyAddr.equals(deviceAddress))
                || (curProxyAddr == null && deviceAddress == null)) {
            return false;
        }
        if (deviceAddress == null) {
            return true;
        }
        connectType = CONNECT_TYPE_PROXY;
        requestConnect(deviceAddress, period);
        return true;
    }

    public void closeGatt() {
        ZLogger.v("closeGatt()");
        if (gattLayer != null) {
            gattLayer.closeGatt();
        }
    }

    /**
     * 9500 ms per attempt with up to three attempts, so a failing connect can run for about 28.5 s
     * plus short pauses.
     */
    public void connectProvDevice(String deviceAddress) {
        connectType = CONNECT_TYPE_PROV;
        requestConnect(deviceAddress, 9500L);
    }

    public void connectProxyDevice(String deviceAddress) {
        connectType = CONNECT_TYPE_PROXY;
        requestConnect(deviceAddress, 9500L);
    }

    /**
     * Reports 0 when there is no GattLayer.
     */
    public int connectedDeviceSize() {
        ZLogger.v("connectedDeviceSize: ");
        if (gattLayer != null) {
            return gattLayer.connectedDeviceSize();
        }
        return 0;
    }

    /**
     * Disconnects before closing, like the per-address version below.
     */
    public void disconnectAndCloseGatt() {
        ZLogger.v("disconnectAndCloseGatt()");
        disconnectGatt();
        closeGatt();
    }

    public void disconnectGatt() {
        ZLogger.v("disconnectGatt()");
        if (gattLayer != null) {
            gattLayer.disconnectGatt();
        }
    }

    /**
     * Uses GattLayer.isConnectedState, a different query from the gattLayer.isConnected check made
     * in the retry loop.
     */
    public boolean isConnected(String deviceAddress) {
        if (gattLayer == null) return false;
        return gattLayer.isConnectedState(deviceAddress);
    }

    /**
     * 判断 NodeIndentity address 地址是否正确
     */
    public boolean isNodeIdentifyAdvAddress(int currentElementAddress, byte[] hashValueForAdv, byte[] randomValueForAdv) {
        // Derives the identity key from the current network key, recomputes the hash from the
        // advertised random value and the element address, and accepts the advertisement only when
        // it equals the advertised hash byte for byte.
        ZLogger.v("isNodeIdentifyAdvAddress elementAddr = "
                + currentElementAddress + " hashValueForAdv = "
                + DataConverter.bytes2Hex(hashValueForAdv)
                + " randomValueForAdv  = " + DataConverter.bytes2Hex(randomValueForAdv));
        final byte[] identityKey = CoreMeshAdapter.getInstance().identityKeyGen(
                CoreMeshAdapter.getInstance().getNetkey());
        final byte[] hashValue = CoreMeshAdapter.getInstance().identityHashGen(
                randomValueForAdv, identityKey, currentElementAddress);
        ZLogger.v(String.format("isNodeIdentifyAdvAddress: identityKey=%s, hashValue=%s",
                DataConverter.bytes2Hex(identityKey), DataConverter.bytes2Hex(hashValue)));
        if (Arrays.equals(hashValue, hashValueForAdv)) {
            ZLogger.v("isNodeIdentifyAdvAddress hashValue is equals hash");
            return true;
        }
        ZLogger.v("isNodeIdentifyAdvAddress hashValue is not equals hash");
        return false;
    }

    /**
     * Only stores the invite inputs and connects; the invite itself is sent from gattCallback once
     * a link to deviceAddress comes up.
     */
    public void meshInviteDeviceProvision(String deviceAddress,
                                          byte attentionDuration,
                                          byte[] oobAuthValue,
                                          int oobAuthType, long period) {
        ZLogger.d("meshInviteDeviceProvision oobAuthValue = "
                + DataConverter.bytes2HexWithSeparate(oobAuthValue));
        connectType = CONNECT_TYPE_PROV;
        this.attentionDuration = attentionDuration;
        this.oobAuthValue = oobAuthValue;
        this.oobAuthType = oobAuthType;
        this.inviteAddress = deviceAddress;
        requestConnect(deviceAddress, period);
    }

    public void meshProvReject() {
        ZLogger.d("meshProvReject, mConnState = " + connState + ",isProvisioning = " +
                CoreMeshAdapter.getInstance().getProvisionState());
        // Any state other than CONNECTED, including CONNECTING and CLOSED, takes this path: the
        // retry loop is told to stop and the target link is closed.
        if (connState != CONN_STATE_CONNECTED) {
            abortConnect = true;
            synchronized (signal_Reconnecting) {
                signal_Reconnecting.notify();
            }
            closeGatt(connectAddress);
            // Both branches block the caller, 500 ms here and 1000 ms after a reject.
            sleepMillis(500);
        } else {
            // With a link up, the reject is sent only while provisioning is in progress; otherwise
            // nothing happens.
            if (CoreMeshAdapter.getInstance().getProvisionState()) {
                CoreMeshAdapter.getInstance().meshProvRejectDevice();
                sleepMillis(1000);
            }
        }
    }

    public void notifyConnectionLock() {
        try {
            synchronized (connectionLock) {
                connectionLock.notifyAll();
            }
        } catch (Exception e) {
            ZLogger.w(e.toString());
        }
    }

    public void registerBluetoothOnOffAutoStartBroadcast() {
        ZLogger.v("registerMeshReceiver");
        meshReceiver = new MeshReceiver();
        final IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From API 33 a receiver must state whether it is exported; the adapter state broadcast
        // comes from the system, so it still arrives with RECEIVER_NOT_EXPORTED.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(meshReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(meshReceiver, mFilter);
        }
    }

    public void scanLeDevice(int delay) {
        scanner.scanDevice(delay, scanCallback);
    }

    /**
     * Applies the tag and level to both the Java logger and the native mesh library.
     */
    public void setLogConfig(String TAG, boolean debugEnabled, int mGlobalLogLevel) {
        ZLogger.d("setLogConfig");
        ZLogger.GLOBAL_LOG_LEVEL = mGlobalLogLevel;
        ZLogger.initialize(TAG, debugEnabled);
        CoreMeshAdapter.getInstance().setMeshJniLog(debugEnabled, TAG);
    }

    /**
     * When disconnected, a stored proxy address is only logged and no connect is started; a scan
     * runs only when no proxy is stored. When connected, any scan is stopped.
     */
    public void startAutoConnect() {

        if (!autoConnectEnabled) {
            return;
        }
        if (!connected) {
            String addr = MeshPreferences.getProxyDevice();
            if (!TextUtils.isEmpty(addr)) {
                ZLogger.d("startAutoConnect bondedDeviceAddr: " + addr);
            } else {
                // scan add device
                scanLeDevice(2);
            }
        } else {
            stopScan();
        }
    }

    /**
     * The compare and set run under connStateLock, but the callback fires outside it whenever
     * finished is true, even when the state did not change, and reports connState as read after
     * the lock, which another thread may already have changed.
     */
    public void updateConnectionState(int newState, boolean finished) {
        synchronized (connStateLock) {
            if (newState != connState) {
                // Logs both states as four hex digits, for example 0x0001 > 0x0002 for CONNECTING
                // to CONNECTED.
                ZLogger.d(String.format("mConnState 0x%04X > 0x%04X", connState, newState));
                connState = newState;
            }
        }

        boolean notifyChange = finished;
        if (notifyChange && callback != null) {
            ZLogger.d("notifyConnStateChanged mConnState = " + connState);
            callback.onConnectionStateChanged(connState);
        }
    }

    public void stopScan() {
        ZLogger.v("stopScan()");
        scanner.stopScan();
    }

    /**
     * Clearing the field makes a second call a no-op.
     */
    public void unregisterBluetoothOnOffAutoStartBroadcast() {
        ZLogger.v("unregisterMeshReceiver");
        if (meshReceiver != null) {
            appContext.unregisterReceiver(meshReceiver);
        }
        meshReceiver = null;
    }

    /**
     * Connections started after this pass a null callback to GattLayer.connect.
     */
    public void unregisterGattLayerCallback() {
        ZLogger.v("unregisterGattLayerCallback");
        if (gattCallback != null) {
            gattCallback = null;
        }
    }

    public void closeGatt(String deviceAddress) {
        ZLogger.v("closeGatt deviceAddress: " + deviceAddress);
        if (gattLayer != null) {
            gattLayer.closeGatt(deviceAddress);
        }
    }

    /**
     * deviceAddress must not be null because of the equals call below; requestConnect passes
     * connectAddress here while a retry loop runs.
     */
    public void disconnectAndCloseGatt(String deviceAddress) {
        abortConnect = true;
        ZLogger.v("disconnectAndCloseGatt deviceAddress = " + deviceAddress);
        // Wakes the retry loop so it sees abortConnect at once instead of after period.
        synchronized (signal_Reconnecting) {
            signal_Reconnecting.notify();
        }

        String curProxy = MeshPreferences.getProxyDevice();
        ZLogger.v("disconnectAndCloseGatt curProxy = " + curProxy);
        // Forgetting the stored proxy matters because connectDevice skips an address equal to the
        // stored proxy while it is linked. Without this, a later connect to the same device could do nothing.
        if (deviceAddress.equals(curProxy)) {
            MeshPreferences.setProxyDevice(appContext, null);
        }
        disconnectGatt(deviceAddress);
        closeGatt(deviceAddress);
    }

    public void disconnectGatt(String deviceAddress) {
        ZLogger.v("disconnectGatt deviceAddress : " + deviceAddress);
        if (gattLayer != null) {
            gattLayer.disconnectGatt(deviceAddress);
        }
    }

    /**
     * Synchronized on the manager, the same monitor the retry loop holds when it reads
     * queuedAddress, so a request is either queued for a running loop or started at once, never
     * dropped. Example: while a loop for A runs, requesting B queues B and tears down A; the loop
     * then stops and starts B.
     */
    public final synchronized void requestConnect(String address, long period) {
        ZLogger.d("connect to " + address);
        queuedAddress = address;
        if (reconnecting) {
            disconnectAndCloseGatt(connectAddress);
        } else {
            connectDevice(address, period);
        }
    }

    /**
     * Not synchronized itself; callers reach it from requestConnect or from the end of the retry
     * loop, both holding the manager monitor. Each call starts a new thread.
     */
    public final void connectDevice(String address, long period) {
        if (gattLayer == null) {
            ZLogger.d("GattLayer == null");
            return;
        }

        connectAddress = address;
        queuedAddress = null;
        abortConnect = false;
        // Listeners hear CONNECTING before the worker thread starts.
        updateConnectionState(CONN_STATE_CONNECTING, true);

        ZLogger.d("isConnected " + connected + " mConnState = " + connState);

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int reTryNum = 0;
                        int connectRetry = 3;

                        // Up to three attempts, each waiting up to period ms. The loop stops early
                        // once connected, when the target is the stored proxy and still linked, when the
                        // link reports connected, or when abortConnect is set.
                        while (reTryNum < connectRetry && connState != CONN_STATE_CONNECTED) {
                            // Set on each pass, so requestConnect queues addresses for as long as
                            // the loop runs.
                            reconnecting = true;

                            String curProxyAddr = MeshPreferences.getProxyDevice();
                            ZLogger.v("connectDevice curProxyAddr: " + curProxyAddr);

                            // The stored proxy address is skipped only while its link is still
                            // connected.
                            if (!connectAddress.equals(curProxyAddr) || !isConnected(connectAddress)) {
                                ZLogger.d("reTryNum =" + reTryNum);
                                gattLayer.connect(connectAddress, gattCallback);
                                synchronized (signal_Reconnecting) {
                                    try {
                                        // Returns early on a notify, otherwise after period ms; a
                                        // period of 0 waits until a notify arrives.
                                        signal_Reconnecting.wait(period);

                                        // A link reported by GattLayer ends the loop at once. If
                                        // connState is CONNECTED but GattLayer reports no link,
                                        // none of the branches below runs and the loop condition
                                        // then ends the loop.
                                        if (!gattLayer.isConnected(connectAddress)) {
                                            if (connState != CONN_STATE_CONNECTED &&
                                                    connState != CONN_STATE_CLOSED) {
                                                ZLogger.d("reTryNum mConnState = " + connState);
                                                if (abortConnect) {
                                                    break;
                                                }
                                                // The failed link is closed before the next attempt
                                                // so each gattLayer.connect starts from a closed
                                                // link. A closed link without an abort also advances reTryNum.
                                                closeGatt(connectAddress);
                                                sleepMillis(100);
                                                reTryNum++;
                                            } else if (connState == CONN_STATE_CLOSED && abortConnect) {
                                                ZLogger.d("Do not try 2, mConnState = " + connState);
                                                abortConnect = false;
                                                break;
                                            } else if (connState == CONN_STATE_CLOSED) {
                                                sleepMillis(100);
                                                reTryNum++;
                                            }
                                        } else {
                                            ZLogger.d("do not reTryNum ");
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ZLogger.v("connectDevice curProxyAddr is equal proxy");
                                break;
                            }
                        }
                        // Provisioning failure with status 1 is reported only after all three
                        // attempts failed in provisioning mode; loops ended by an abort or an
                        // early break report nothing.
                        if (reTryNum == connectRetry &&
                                connState != CONN_STATE_CONNECTED &&
                                connectType == CONNECT_TYPE_PROV) {
                            ZLogger.d("reTryNum == 3 meshProvsionComplete is fail");
                            CoreMeshAdapter.getInstance()
                                    .meshProvisionComplete((byte) 1,
                                            (byte) 0, null, (short) 0, (byte) 0, null);
                        }
                        // queuedAddress is set by requestConnect while this loop runs. Picking it
                        // up here chains the next connection after the current one is torn down.
                        // reconnecting is cleared under the same lock as requestConnect, so later
                        // calls connect directly instead of queuing.
                        synchronized (RtkMeshManager.this) {
                            reconnecting = false;
                            String nextAddress = queuedAddress;
                            if (nextAddress != null) {
                                // Runs from the worker thread and starts a fresh worker, which
                                // reports CONNECTING and clears queuedAddress.
                                connectDevice(nextAddress, period);
                            }
                        }
                    }
                }).start();
    }

    /**
     * An interruption ends the sleep early and is only logged; the caller goes on as if the full
     * time had passed.
     */
    public final void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            ZLogger.d("e.toString() = " + e.toString());
        }
    }

}
