/*
 * Keeps a local-protocol device search running and mirrors the devices it reports into a map whose
 * changes go out to registered listeners. Starts and stops go through synchronized try methods
 * that call strategy with type 1 and refuse to run on the main looper. A failed start is traced
 * and handed to SearchRetrier, which keeps retrying on an async task until a start succeeds or a
 * successful stop resets it. Updates and deletes for the "local" protocol add, replace or remove
 * entries in deviceInfoMap, keyed by device id alone or by "id:standProtocol". A network change
 * stops and then restarts the search.
 */
package app.discovery;

import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.ConnectStatus;
import com.galdarix.library.common.net.IConnectStatusObserver;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.BLEKeyEntity;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.notify.DeviceSearchNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkSearchService extends BaseSearchCallback {
    /**
     * Copy-on-write list, so the send methods iterate a snapshot and a listener added or removed
     * during dispatch causes no ConcurrentModificationException.
     */
    public final List<ISearchListener> searchListeners = new CopyOnWriteArrayList<>();

    /**
     * Keys are either a plain device id (no standProtocol) or the buildKey form
     * "id:standProtocol"; both forms can sit in the map together.
     */
    public final ConcurrentHashMap<String, UHomeDeviceInfo> deviceInfoMap = new ConcurrentHashMap<>();

    /**
     * Holder idiom: the shared instance is created when ServiceHolder is first initialized, on the
     * first getInstance call.
     */
    public static class ServiceHolder {
        public static final NetworkSearchService instance = new NetworkSearchService();

        public static NetworkSearchService getInstance() {
            return instance;
        }
    }

    public NetworkSearchService() {
    }

    public static NetworkSearchService getInstance() {
        return ServiceHolder.getInstance();
    }

    /**
     * Created lazily by startRetry; volatile so the double-checked creation there publishes a
     * fully built SearchRetrier to other threads.
     */
    public volatile SearchRetrier retrier = null;

    /**
     * Incoming callbacks whose protocol does not match this name, ignoring case, are dropped.
     */
    public final String getProtocolName() {
        return "local";
    }

    public void addSearchListener(ISearchListener listener) {

        searchListeners.add(listener);
    }

    public void removeSearchListener(ISearchListener listener) {

        searchListeners.remove(listener);
    }

    /**
     * Without a context from SDKRuntime the callback fails with the not-initialized error and no
     * native start is tried.
     */
    public void startService(ICallback<Void> callback) {
        if (SDKRuntime.getInstance().getContext() == null) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService please call init before startService ");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_NOT_CALL_INIT.toError());
            return;
        }

        startWithCallback(callback);
    }

    public int openWifiNotify(String ssid){
        return strategy.openWifiStateNotify2(ssid);
    }

    /**
     * Reports success at once when there is no context or the local search is not running, so
     * stopping twice is harmless.
     */
    public void stopService(final ICallback<Void> callback) {
        if (SDKRuntime.getInstance().getContext() == null || !isNativeRunning()) {
            CallbackCaller.onSuccess(callback, null);
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService: stopService service not running");
            return;
        }

        stopWithCallback(callback);
    }

    /**
     * Read from strategy each time rather than cached here, so it reflects the last start or stop
     * result held there.
     */
    public final boolean isNativeRunning() {
        return strategy.getLocalSearchRunning();
    }

    /**
     * Synchronized with tryStopNativeSearch, so a retry attempt, a restart and a user call cannot
     * start and stop the native search at the same time.
     */
    public synchronized uSDKError tryStartNativeSearch() {
        if (isNativeRunning()) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch already running");
            return uSDKError.RET_USDK_OK;
        }

        // The native start is treated as slow, so a call from the UI thread gets an error instead
        // of blocking it; callers must use a worker thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCK", "tryStartNativeSearch error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD.toError();
        }

        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch 0x01");
        // 1==local 2==lan
        int ret = strategy.startSearch2(1);
        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStartNativeSearch 0x01 ret %d.", ret);

        // The int return code is mapped to a uSDKError, while tryStopNativeSearch returns an
        // ErrorConst, so the two notify methods compare results differently.
        return ErrorUtil.ret2Error(ret);
    }

    public final synchronized ErrorConst tryStopNativeSearch() {
        if (!isNativeRunning()) {
            uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch already not running");
            return ErrorConst.RET_USDK_OK;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            uSDKLogger.e("SEARCH", "SCK", "tryStopNativeSearch error, this thread is UI Thread!");
            return ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD;
        }

        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch");
        // 1==local 2==lan
        int ret = strategy.stopSearch2(1);
        uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService tryStopNativeSearch ret %d.", ret);
        // Also returns OK without a native call when the search is already stopped.
        return ErrorConst.getErrorConstById(ret);
    }

    /**
     * Runs the start on the calling thread; a failure also starts the retrier through
     * notifyStartResult.
     */
    public final void startWithCallback(ICallback<Void> callback) {
        uSDKError ret = tryStartNativeSearch();
        notifyStartResult(ret, callback);
    }

    /**
     * Double-checked creation under this lock; start is called outside the lock and guards itself
     * against a second concurrent run.
     */
    public final void startRetry() {
        if (null == retrier) {
            synchronized (this) {
                if (null == retrier) {
                    retrier = new SearchRetrier(this);
                }
            }
        }

        retrier.start();
    }

    public final void stopWithCallback(final ICallback<Void> callback) {
        final ErrorConst ec = tryStopNativeSearch();
        notifyStopResult(ec, callback);
    }

    /**
     * Removes a device reported gone by the native layer and tells listeners, unless the protocol
     * differs, no identifier is given, the device is a virtual group going offline, or no map
     * entry is removed.
     */
    @Override
    public void onControlDeviceDelete(String protocol, String deviceId, String mac, String bdId,
                                      int reason, String standProtocol) {
        if (!getProtocolName().equalsIgnoreCase(protocol)) {
            return;
        }

        // At least one of deviceId, mac or bdId must carry text for any lookup to be possible.
        if (StringUtil.isNullOrBlank(deviceId)
                && StringUtil.isNullOrBlank(mac)
                && StringUtil.isNullOrBlank(bdId)) {
            uSDKLogger.e("handleControlDeviceDel with null deviceId");
            return;
        }

        // the BLE key entity completes the id used for lookup and removal
        String tmpId = null;
        // The BLE key entity fills in the id used by the lookup and by the removal below when the
        // reported deviceId is empty.
        String lookupId = deviceId;
        // When no entity exists for bdId, tmpId stays null and the lookup uses the reported
        // deviceId and mac as given.
        BLEKeyEntity entity = BLEKeyEntity.getBLEKeyEntity(bdId);
        if (entity != null) {
            tmpId = entity.getDeviceTmpId();
            lookupId = (TextUtils.isEmpty(deviceId)) ? entity.getDeviceId() : deviceId;
            mac = (TextUtils.isEmpty(mac)) ? entity.getMac() : mac;
        }

        // Looked up before removal so the entry can still be marked offline after it leaves the
        // map.
        UHomeDeviceInfo ncDeviceInfo = deviceManager.getInfoById(tmpId, lookupId, mac);

        // An offline stop reason does not remove a virtual group device; other reasons remove it
        // like any device.
        if (ErrorConst.ERR_USDK_STOP_SEARCH_CAUSE_OFFLINE.getErrorId() == reason
                && ncDeviceInfo != null
                && ncDeviceInfo.getDeviceInfo().isVirtualGroup()) {
            uSDKLogger.d("SEARCH", "SCK",
                    "device %s is virtual device so do not affect!", deviceId);
            return;
        }

        // With a standProtocol, when several keys start with the id, the "id:standProtocol" entry
        // is removed but null comes back, so no delete is sent; only the last remaining key yields
        // a delete.
        UHomeDeviceInfo deviceInfo = removeDeviceInfo(lookupId, standProtocol);
        if (deviceInfo == null) {
            uSDKLogger.d("SEARCH", "SCK", "device %s not found ," +
                    "so ignore notifyDeviceDelete", deviceId);
            return;
        }

        // Marks the device offline in its shared info object so holders of that object see it.
        if (ncDeviceInfo != null) {
            ncDeviceInfo.getDeviceInfo().getLocalInfo().setIsOnline(0);
        }

        sendDeviceDelete(deviceInfo, reason);
    }

    /**
     * Adds a device the first time its id is seen and otherwise announces an update; a null id is
     * dropped.
     */
    @Override
    public void onDeviceInfoUpdate(String protocol, String standProtocol, UHomeDeviceInfo deviceInfo) {
        if (!getProtocolName().equalsIgnoreCase(protocol)) {
            return;
        }

        String deviceId = deviceInfo.getDeviceId();
        if (deviceId == null) {
            uSDKLogger.d("illegal deviceId is null");
            return;
        }

        // findDeviceInfo with a standProtocol also stores deviceInfo under "id:standProtocol", so
        // the update branch writes the map as well.
        if (findDeviceInfo(deviceId, standProtocol, deviceInfo) == null) {
            // Called before putDeviceInfo so the device record exists by the time listeners get
            // onDeviceAdd.
            deviceManager.newIfAbsent(deviceInfo.getDeviceTmpId(), deviceId, deviceInfo.getMac());
            putDeviceInfo(deviceId, standProtocol, deviceInfo);
            sendDeviceAdd(deviceInfo);
        } else {
            // 更新广播
            sendDeviceUpdate(deviceInfo);
        }
    }

    /**
     * Returns an existing entry for the device and, when standProtocol is set, stores the new info
     * under its composite key. Example: map holds "A:p1"; a call for A with p2 finds key "A:p1",
     * returns its entry and adds "A:p2", so the map now holds two keys for A.
     */
    public final UHomeDeviceInfo findDeviceInfo(String deviceId, String standProtocol, UHomeDeviceInfo deviceInfo) {
        if (StringUtil.isNullOrBlank(standProtocol)) {
            return deviceInfoMap.get(deviceId);
        }

        // The key scan matches by prefix, so any key beginning with deviceId counts, whether a
        // plain id or a composite one.
        final Set<String> keysSet = deviceInfoMap.keySet();
        if (keysSet.isEmpty()) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (String key : keysSet) {
            if (StringUtil.isNotBlank(key) && key.startsWith(deviceId)) {
                keys.add(key);
            }
        }

        if (keys.isEmpty()) {
            return null;
        }

        // With several matches the first key in iteration order is returned; the map gives no
        // ordering, so which one is unspecified.
        UHomeDeviceInfo device = deviceInfoMap.get(keys.get(0));
        String key = buildKey(deviceId, standProtocol);
        deviceInfoMap.put(key, deviceInfo);
        uSDKLogger.d("getDeviceInfo deviceId = %s, standProtocol = %s, keys = %s", deviceId, standProtocol, keys);
        return device;
    }

    /**
     * Without a standProtocol the plain id is the key, so a later call with a protocol adds a
     * second entry instead of replacing this one.
     */
    public final void putDeviceInfo(String deviceId, String standProtocol, UHomeDeviceInfo device) {

        if (StringUtil.isNullOrBlank(standProtocol)) {
            deviceInfoMap.put(deviceId, device);
            return;
        }
        uSDKLogger.d("putDeviceInfo deviceId = %s, standProtocol = %s", deviceId, standProtocol);
        String key = buildKey(deviceId, standProtocol);
        deviceInfoMap.put(key, device);
    }

    /**
     * Example: keys "A:p1" and "A:p2"; removing A with p2 drops "A:p2" and returns null; removing
     * A with p1 then finds one key and returns its entry.
     */
    public final UHomeDeviceInfo removeDeviceInfo(String deviceId, String standProtocol) {
        if (StringUtil.isNullOrBlank(standProtocol)) {
            return deviceInfoMap.remove(deviceId);
        }

        final Set<String> keysSet = deviceInfoMap.keySet();
        List<String> keys = new ArrayList<>();
        for (String key : keysSet) {
            if (key.startsWith(deviceId)) {
                keys.add(key);
            }
        }

        if (keys.isEmpty()) {
            return null;
        }

        uSDKLogger.d("removeDeviceInfo deviceId = %s, standProtocol = %s, keys = %s", deviceId, standProtocol, keys);

        // Only the exact composite key is removed, even when the prefix scan found other keys.
        String key = buildKey(deviceId, standProtocol);
        if (keys.size() == 1) {
            return deviceInfoMap.remove(key);
        } else {
            deviceInfoMap.remove(key);
            return null;
        }
    }

    /**
     * A direct get covers plain-id keys; the scan over values covers entries stored under
     * composite keys.
     */
    public UHomeDeviceInfo getDeviceInfoById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        UHomeDeviceInfo device = deviceInfoMap.get(deviceId);
        if (device != null) {
            return device;
        }
        for (UHomeDeviceInfo dev : deviceInfoMap.values()) {
            if (deviceId.equals(dev.getDeviceId())) {
                return dev;
            }
        }
        return null;
    }

    /**
     * A null list or one containing ALL_TYPE returns every entry; otherwise entries with a null
     * device type are skipped. The result is a new list, so callers can change it without touching
     * the map.
     */
    public ArrayList<UHomeDeviceInfo> getDeviceInfos(ArrayList<DeviceType> deviceType) {
        ArrayList<UHomeDeviceInfo> ret = new ArrayList<>();
        if (deviceType == null || deviceType.contains(DeviceType.ALL_TYPE)) {
            ret.addAll(deviceInfoMap.values());
        } else {
            for (UHomeDeviceInfo device : deviceInfoMap.values()) {
                if (device != null && device.getDeviceInfo().getDeviceType() != null) {
                    if (deviceType.contains(device.getDeviceInfo().getDeviceType())) {
                        ret.add(device);
                    }
                }
            }
        }
        return ret;
    }

    public final void notifyStartResult(uSDKError ret, ICallback<Void> callback) {

        boolean success = uSDKError.RET_USDK_OK.sameAs(ret);
        if (!success) {
            traceStartError(ret);
            // The retrier runs alongside the failure callback below; the caller sees the first
            // failure while retries continue in the background.
            startRetry();
        }

        // A null callback is allowed and is only logged; restartSearch relies on this.
        if (null != callback) {
            if (success) {
                CallbackCaller.onSuccess(callback, null);
            } else {
                CallbackCaller.onFailure(callback, ret);
            }
        } else {
            uSDKLogger.i("SEARCH", "SCK", "NetworkSearchService: startService callback is null,so give up this callback.");
        }
    }

    /**
     * On a successful stop every entry is reported offline, the retrier is halted, and direct-link
     * searches and the update cache are cleared before the callback runs.
     */
    public final void notifyStopResult(ErrorConst ec, ICallback<Void> callback) {

        if (ErrorConst.RET_USDK_OK == ec) {
            // Resetting clears running, so a retry already scheduled returns early in
            // attemptSearch instead of starting the search again.
            if (null != retrier) {
                retrier.reset();
            }
            // Keys are copied first; composite keys such as "A:p1" are passed on exactly as
            // stored.
            List<String> deviceIds = new ArrayList<>(deviceInfoMap.keySet());
            for (String id : deviceIds) {
                uSDKLogger.d("SEARCH", "SCK", "NetworkSearchService: stopNativeService mDeviceMap remove devId: " + id);
                DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault("local", id, "", "", ErrorConst.ERR_USDK_STOP_SEARCH_CAUSE_OFFLINE.getErrorId());
            }

            DirectLinkConfigManager.getInstance().stopAllSearches();
            DeviceUpdateCache.getInstance().clearCache();

            CallbackCaller.onSuccess(callback, null);
        } else {
            CallbackCaller.onFailure(callback, ec.toError());
        }
    }

    /**
     * Example: buildKey("A", "p1") gives "A:p1"; lookups match by prefix on the device id.
     */
    public static String buildKey(String deviceId, String standProtocol) {
        return String.format("%s:%s", deviceId, standProtocol);
    }

    /**
     * Retries a failed local start on uSDKAsyncTask until one succeeds or reset clears running;
     * running is atomic but retryCount is a plain int.
     */
    public static class SearchRetrier {
        public int retryCount = 0;
        public AtomicBoolean running = new AtomicBoolean();
        public NetworkSearchService service;

        public SearchRetrier(NetworkSearchService service) {
            this.service = service;
        }

        public void scheduleRetry() {
            // Attempts made while retryCount is 0 through 10 wait 2 units, so eleven attempts in
            // all; from 11 on, each attempt waits 10.
            int delay = retryCount <= 10 ? 2 : 10;
            uSDKAsyncTask.execute(this::attemptSearch, delay);
        }

        public void start() {
            if (running.get()) {
                uSDKLogger.w("NetworkSearchService: retry running!");
                return;
            }

            // compareAndSet lets only one caller schedule the first attempt when two pass the
            // check above together.
            if (running.compareAndSet(false, true)) {

                scheduleRetry();
            }
        }

        /**
         * Also called by attemptSearch after a successful start, so a later startRetry begins
         * again from count 0 with the short delay.
         */
        public void reset() {

            this.running.set(false);
            retryCount = 0;
        }

        /**
         * After a failed start the native search is stopped before the next attempt, and another
         * attempt is scheduled only if no reset happened meanwhile.
         */
        public void attemptSearch() {
            if (!running.get()) {
                uSDKLogger.d("NetworkSearchService: try start already stop, count = %d", retryCount);
                return;
            }

            uSDKLogger.d("NetworkSearchService: try start search begin count = %d", retryCount);
            uSDKError ret = service.tryStartNativeSearch();
            if (uSDKError.RET_USDK_OK.sameAs(ret)) {

                uSDKLogger.d("NetworkSearchService: try start search success count = %d", retryCount);
                reset();
                return;
            }

            service.traceStartError(ret);

            // Wraps to 11 instead of reaching Integer.MAX_VALUE, keeping the count above 10 so the
            // long delay stays in force.
            retryCount = retryCount + 1 == Integer.MAX_VALUE ? 11 : retryCount + 1;

            service.tryStopNativeSearch();
            if (running.get()) {
                scheduleRetry();
            }
        }
    }

    /**
     * Records a DI trace node holding the failed start's error code, SDK version, app id and
     * token; with no trace available nothing is recorded.
     */
    public final void traceStartError(uSDKError error) {
        Trace trace = Trace.createDITrace();
        if (trace == null) {
            uSDKLogger.w("NetworkSearchService: diTrace is empty,so return");
            return;
        }

        DITraceNode node = new DITraceNode("fun", "startLocalSearch", "", String.valueOf(error.getCode()), VersionManager.getInstance().getSDKVersion());
        node.add("sys", TraceNodeSystem.USDK.name());
        node.add("aId", SDKRuntime.getInstance().getAppId());
        node.add("tk", SDKRuntime.getInstance().getToken());

        trace.addDITraceNode(node);

    }

    /**
     * Each listener gets the inner device info, not the UHomeDeviceInfo wrapper, tagged with the
     * protocol name.
     */
    public final void sendDeviceAdd(final UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH","SCK","sendDeviceAdd deviceInfo =  " + deviceInfo);
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceAdd(getProtocolName(), deviceInfo.getDeviceInfo());
        }
    }

    public final void sendDeviceDelete(final UHomeDeviceInfo deviceInfo, int reason) {
        uSDKLogger.d("SEARCH","SCK","sendDeviceDel deviceInfo =  " + deviceInfo);
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceDel(getProtocolName(), deviceInfo.getDeviceInfo(), reason);
        }
    }

    public final void sendDeviceUpdate(final UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SEARCH","SCK","sendDeviceUpdate deviceInfo =  " + deviceInfo);
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceUpdate(getProtocolName(), deviceInfo.getDeviceInfo());
        }
    }

    /**
     * Any connection status change restarts the search on SerialExecutor instead of inside the
     * observer callback.
     */
    public final IConnectStatusObserver networkObserver = (ConnectStatus connectStatus) -> {
        SerialExecutor.getInstance().dispatchToThread(this::restartSearch);
        uSDKLogger.d("networkId =  <%s>", connectStatus.getNetworkId());
    };

    /**
     * Uses the SDKRuntime context, so registering and unregistering should happen after init,
     * while that context is set.
     */
    public void registerNetworkObserver() {
        NetworkMonitor.getSingleInstance().addNetworkObserve(SDKRuntime.getInstance().getContext(), networkObserver);
    }

    public void unregisterNetworkObserver() {
        NetworkMonitor.getSingleInstance().rmNetworkObserve(SDKRuntime.getInstance().getContext(), networkObserver);
    }

    /**
     * The search is started again whether or not the stop succeeded; a start failure here still
     * triggers the retrier.
     */
    public final void restartSearch() {
        stopWithCallback(new ICallback<Void>() {
            @Override
            public void onSuccess(Void ret) {
                startWithCallback(null);
            }

            @Override
            public void onFailure(uSDKError error) {
                startWithCallback(null);
            }
        });
    }
}
