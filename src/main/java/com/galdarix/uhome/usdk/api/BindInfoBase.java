/*
 * Brings up the BLE mesh stack for the user's network and keeps one proxy node connected.
 * requestAuth is the entry point: it queues callers in pending and queries the mesh net info once,
 * guarded by starting. initStack then runs the stack's init and startMeshModule in sequence and
 * settles every pending callback with success or the error. stop, failures and per-call timeouts
 * also drain pending, and a callback is settled at most once, because only the code that removes
 * it from pending calls it. networkCallback events, connectMesh and releaseMeshProxy update the
 * proxy state.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.mesh.api.MeshNetworkManager;
import com.galdarix.uhome.mesh.api.callback.MeshNetworkCallback;
import com.galdarix.uhome.mesh.api.model.InitNodeParam;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.cloud.MeshNetManager;
import app.device.session.DeviceDiscovery;

/**
 * The BLE mesh handler of the signed-in user: it fetches the user's mesh network from the cloud,
 * starts the mesh stack with it, and keeps the proxy connection the mesh devices are reached
 * through. While an OTA runs or the tasks are paused, no proxy is connected.
 */
public class BindInfoBase implements DeviceDiscovery {

    /**
     * Set by a successful net-info query and not cleared by stop, so isReady also checks started.
     */
    public volatile MeshNetInfo netInfo;
    public volatile String familyId;
    public volatile String deviceToken;
    /**
     * BLE address of the node connected as proxy, or null.
     */
    public volatile String proxyAddress;
    /**
     * Unicast address of the proxy node, -1 when there is none. It is reset together with
     * proxyAddress.
     */
    public volatile int proxyUnicast = -1;

    /**
     * Once set, requestAuth refuses new callers, and a stack that finishes starting afterwards is
     * stopped again.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * True while a net-info query or a stack start is in flight. Only the caller that flips it
     * from false runs the startup; later callers just wait in pending.
     */
    public final AtomicBoolean starting = new AtomicBoolean(false);
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final AtomicBoolean otaRunning = new AtomicBoolean(false);
    /**
     * Counts connectMesh attempts since the last connected proxy or session reset.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Callbacks waiting for the stack. Copy-on-write lets the drain loops iterate while timeout
     * tasks remove entries from other threads.
     */
    public final List<ICallback<Void>> pending = new CopyOnWriteArrayList<>();

    /**
     * Registered with the mesh manager by start. It keeps the cached net info and the proxy fields
     * in line with what the stack reports.
     */
    public final MeshNetworkCallback networkCallback = new MeshNetworkCallback() {
        @Override
        public void onIvIndexUpdate(long ivIndex) {
            MeshNetInfo info = netInfo;
            if (info != null) {
                info.setIvIndex(ivIndex);
            }
        }

        @Override
        public void onProxyConnected(String meshAddress) {
            uSDKLogger.d("BleMeshHandler: proxy %s connected", meshAddress);
            proxyAddress = meshAddress;
            // A connection ends the retry run, so getRetryCount reads 0 until connectMesh tries
            // again.
            retryCount.set(0);
        }

        @Override
        public void onProxyDisConnected(String meshAddress) {
            uSDKLogger.d("BleMeshHandler: proxy %s disconnected", meshAddress);
            // Only the current proxy clears the state, so a late disconnect of an earlier proxy
            // leaves a newer one in place.
            if (TextUtils.equals(meshAddress, proxyAddress)) {
                proxyAddress = null;
                proxyUnicast = -1;
            }
        }
    };

    public void setStopped(boolean stopped) {
        this.stopped.set(stopped);
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public MeshNetInfo getNetInfo() {
        return netInfo;
    }

    /**
     * Starts the mesh stack in the background; a stopped handler does nothing.
     */
    public void start() {
        if (stopped.get()) {
            return;
        }
        MeshNetworkManager.getInstance().setNetworkCallback(networkCallback);
        // With no callback, nothing joins pending and no timeout is scheduled, so the 15 has no
        // effect here.
        requestAuth(null, 15);
    }

    public void stop() {
        // Set first, so a startup still in flight sees it and stops the stack it has just started.
        stopped.set(true);
        releaseMeshProxy();
        // compareAndSet lets only one of stop and the late-start path in initStack stop the
        // module.
        if (started.compareAndSet(true, false)) {
            MeshNetworkManager.getInstance().stopMeshModule(error -> uSDKLogger.d("BleMeshHandler: stop mesh %s", error));
        }
        // Callers still waiting get this failure rather than a timeout.
        failPending(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
    }

    @Override
    public boolean isReady() {
        return started.get() && netInfo != null;
    }

    /**
     * Makes sure the mesh stack runs: the callback hears success once it does, or a failure when
     * the net info or the stack cannot be had within timeout seconds.
     */
    @Override
    public void requestAuth(ICallback<Void> callback, int timeout) {
        // Fast path: the stack already runs, so the callback succeeds at once and no query is
        // made.
        if (isReady()) {
            CallbackCaller.success(callback, null);
            return;
        }
        if (stopped.get()) {
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }
        // Each callback gets its own timeout, and the timed task fails it only if it is still in
        // pending. E.g. with timeout 15, a callback not settled within 15 s gets ERR_USDK_TIMEOUT,
        // while one already settled is left alone.
        if (callback != null) {
            pending.add(callback);
            uSDKAsyncTask.execute(() -> {
                if (pending.remove(callback)) {
                    CallbackCaller.failure(callback, ErrorConst.ERR_USDK_TIMEOUT.toError());
                }
            }, timeout, TimeUnit.SECONDS);
        }
        // A startup is already running, and the callback added above is settled when it ends.
        if (!starting.compareAndSet(false, true)) {
            return;
        }
        MeshNetManager.getInstance().queryMeshNetInfo(new ICallback<MeshNetInfo>() {
            @Override
            public void onSuccess(MeshNetInfo info) {
                // netInfo is set before the stack starts, so getDeviceIds has data even if
                // starting the stack fails.
                netInfo = info;
                initStack(info);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.w("BleMeshHandler: query mesh net info failed %s", error);
                // Clearing starting lets the next requestAuth try again.
                starting.set(false);
                failPending(error);
            }
        });
    }

    public final void initStack(MeshNetInfo info) {
        // Starts with no known nodes (addDevice adds nodes later), and the net and app keys go in
        // as one-element lists.
        InitNodeParam param = new InitNodeParam.Builder()
                .unicast(info.getElementAddr())
                .ivIndex(info.getIvIndex())
                .ttl(info.getTtl())
                .netKey(Collections.singletonList(info.getNetKey()))
                .appKey(Collections.singletonList(info.getAppKey()))
                .knownNode(new ArrayList<>())
                .build();
        MeshNetworkManager.getInstance().initStack(param, initError -> {
            // Each failure path clears starting before failing pending, so a later requestAuth can
            // retry.
            if (initError != ErrorConst.RET_USDK_OK) {
                starting.set(false);
                failPending(initError.toError());
                return;
            }
            MeshNetworkManager.getInstance().startMeshModule(startError -> {
                starting.set(false);
                if (startError != ErrorConst.RET_USDK_OK) {
                    failPending(startError.toError());
                    return;
                }
                // Set before the stopped check, so a stop racing with this path either sees
                // started and stops the module itself or leaves it to the check below.
                started.set(true);
                if (stopped.get()) {
                    if (started.compareAndSet(true, false)) {
                        MeshNetworkManager.getInstance().stopMeshModule(error -> uSDKLogger.d("BleMeshHandler: stop mesh %s", error));
                    }
                    failPending(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
                    return;
                }
                // Only callbacks still pending are told of success; those that timed out were
                // already removed.
                for (ICallback<Void> cb : pending) {
                    if (pending.remove(cb)) {
                        CallbackCaller.success(cb, null);
                    }
                }
            });
        });
    }

    /**
     * remove returns true for only one caller, so a callback racing with its timeout or with
     * another drain is called once.
     */
    public final void failPending(uSDKError error) {
        for (ICallback<Void> cb : pending) {
            if (pending.remove(cb)) {
                CallbackCaller.failure(cb, error);
            }
        }
    }

    /**
     * Forgets the given callback, or every waiting callback when it is null.
     */
    public void unsubscribe(ICallback<Void> callback) {
        // Forgotten callbacks are never called, not even with a failure. Their scheduled timeouts
        // find them gone and do nothing.
        if (callback == null) {
            pending.clear();
        } else {
            pending.remove(callback);
        }
    }

    public void addDevice(MeshDeviceNode node, ICallback<Void> callback) {
        // The result of addKnownNodes goes straight to the callback; pending and the started state
        // are not touched.
        MeshNetworkManager.getInstance().addKnownNodes(node, error -> {
            if (error == ErrorConst.RET_USDK_OK) {
                CallbackCaller.success(callback, null);
            } else {
                CallbackCaller.failure(callback, error.toError());
            }
        });
    }

    /**
     * Connects the device as proxy of the mesh, unless tasks are paused, an OTA runs or the stack
     * is not ready.
     */
    public void connectMesh(String devId) {
        if (paused.get() || otaRunning.get() || !isReady()) {
            uSDKLogger.d("BleMeshHandler: connect %s skipped", devId);
            return;
        }
        UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoByDeviceId(devId);
        if (info == null) {
            return;
        }
        String address = info.getDeviceInfo().getBleMeshInfo().getBleDevId();
        // With no address, or when the device already is the proxy, nothing happens and no retry
        // is counted.
        if (TextUtils.isEmpty(address) || TextUtils.equals(address, proxyAddress)) {
            return;
        }
        // Counted before the attempt, so a setProxyNode that fails still adds to the retry count.
        retryCount.incrementAndGet();
        ErrorConst result = MeshNetworkManager.getInstance().setProxyNode(address);
        if (result == ErrorConst.RET_USDK_OK) {
            // proxyUnicast is set as soon as the request is accepted, while proxyAddress waits for
            // onProxyConnected.
            proxyUnicast = SDKUtils.convert2Int(info.getDeviceInfo().getBleMeshInfo().getNetIdAddr());
        }
    }

    @Override
    public int getProxyAddress() {
        // Returns the unicast address, not the BLE address, and -1 when there is no proxy.
        return proxyUnicast;
    }

    @Override
    public int getRetryCount() {
        return retryCount.get();
    }

    /**
     * The ids of the mesh devices known in the user's mesh network whose id contains the filter.
     */
    @Override
    public List<String> getDeviceIds(String filter) {
        // Reads the volatile field once, so a concurrent change cannot swap the net info during
        // the scan.
        MeshNetInfo info = netInfo;
        // With no net info or a null filter, the result is an empty, immutable list.
        if (info == null || filter == null) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<>();
        for (String id : info.deviceMap.keySet()) {
            if (id.contains(filter)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public void pauseMeshTasks() {
        // Only blocks new connectMesh calls; a connected proxy stays until it is released.
        paused.set(true);
    }

    public void resumeMeshTasks() {
        paused.set(false);
    }

    public void setOtaRunning(boolean running) {
        otaRunning.set(running);
    }

    /**
     * An OTA session takes the BLE link: mesh tasks pause and the proxy is released.
     */
    public void prepareMeshSession() {
        pauseMeshTasks();
        releaseMeshProxy();
    }

    public void resetMeshSession() {
        // Zeroing the retry count and resuming tasks lets connectMesh try a proxy again after the
        // OTA.
        retryCount.set(0);
        resumeMeshTasks();
    }

    public void releaseMeshProxy() {
        // The state is cleared before the GATT is closed, so a disconnect event that arrives
        // afterwards finds no match and changes nothing.
        String address = proxyAddress;
        proxyAddress = null;
        proxyUnicast = -1;
        if (!TextUtils.isEmpty(address)) {
            MeshNetworkManager.getInstance().disconnectAndCloseGatt(address);
        }
    }

    /**
     * Called when a mesh device is no longer subscribed: if it is the device serving as proxy, the
     * proxy is released so another subscribed device can take its place.
     */
    public void removeSubscribedDevice(String devId) {
        UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoByDeviceId(devId);
        if (info == null) {
            return;
        }
        String address = info.getDeviceInfo().getBleMeshInfo().getBleDevId();
        if (!TextUtils.isEmpty(address) && TextUtils.equals(address, proxyAddress)) {
            releaseMeshProxy();
        }
    }
}
