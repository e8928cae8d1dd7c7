/*
 * Runs two Bluetooth mesh scans: a provisioning scan that finds unprovisioned devices for
 * configuration, and a proxy scan that finds proxy nodes used for control. Scanner callbacks fill
 * two auto-expiring caches, one of devices keyed by a hashed temporary id and one of proxies keyed
 * by address, and report adds, updates and expiries to scannerListener and proxyListener. Public
 * start and stop calls set the intended state in configNeed and controlNeed, and the do* methods
 * compare it with the confirmed state in provScanning and proxyScanning before calling the scanner
 * manager. Bluetooth state changes and the app-level switch both go through applyBleState, which
 * stops or restarts the scans. Listeners should be set before scanning, because each notification
 * is dropped while its listener is null.
 */
package app.discovery;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.response.ProductInfo;
import com.galdarix.uhome.mesh.api.MeshScannerManager;
import com.galdarix.uhome.mesh.api.MeshSearchTrigger;
import com.galdarix.uhome.mesh.api.callback.MeshScannerCallback;
import com.galdarix.uhome.search.service.entity.MeshDeviceUUIDInfo;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import app.device.session.ConnectionType;
import app.device.session.DeviceChangeListener;
import app.device.session.DeviceDiscovery;
import app.device.session.DeviceListener2;
import app.device.session.ResultCallback;
import device.ConfigDevInfo;
import device.ProxyInfo;
import softap.parse.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * deviceManager, strategy and getProductInfo are not declared here and come from the inherited
 * types.
 */
public class MeshSearchService extends BaseSearchCallback implements MeshSearchTrigger {
    /**
     * Both caches use this expiry, and every sighting puts the entry again, so an entry lives
     * while the device keeps advertising; an update of a known device uses 60500 ms instead.
     */
    public static final long DEVICE_EXPIRE_MS = 60000;
    /**
     * Incremented by every startControlSearch and decremented by every stopControlSearch;
     * checkMeshScanIfNeed reads it through hasControlRequests.
     */
    public final AtomicInteger pendingControlCount = new AtomicInteger();

    /**
     * A scan may run only while both this app switch and sysBleEnabled are true; sysBleEnabled
     * starts from the adapter state at construction and is then kept current by BtStateNotifier.
     */
    public boolean appBleEnabled = true;
    public boolean sysBleEnabled = BluetoothUtils.isBluetoothIsEnable();

    /**
     * Intended state, set by the public start and stop calls; compareAndSet on these makes only
     * the call that flips a flag do the real work.
     */
    public AtomicBoolean configNeed = new AtomicBoolean(false);
    public AtomicBoolean controlNeed = new AtomicBoolean(false);
    /**
     * Confirmed state, set only when the scanner manager returns RET_USDK_OK.
     */
    public AtomicBoolean provScanning = new AtomicBoolean(false);
    public AtomicBoolean proxyScanning = new AtomicBoolean(false);

    public final MeshScannerManager scannerManager;
    /**
     * Keyed by the hash from DeviceIdUtils.generateDeviceHash; the proxy cache below is keyed by
     * BLE address.
     */
    public final AutoExpirationMap<String, UHomeDeviceInfo> deviceInfoMap;
    public final AutoExpirationMap<String, ProxyInfo> proxyMap;
    public DeviceListener2 scannerListener;
    public DeviceChangeListener proxyListener;
    public DeviceDiscovery meshReadyChecker;

    /**
     * INSTANCE is built once, when getInstance first touches this holder class and the JVM
     * initializes it.
     */
    public static class SingletonHolder {
        public static final MeshSearchService INSTANCE = new MeshSearchService();

        public static MeshSearchService instance() {
            return INSTANCE;
        }
    }

    public static MeshSearchService getInstance() {
        return SingletonHolder.instance();
    }

    /**
     * The caches are built before registerCallback because the scanner callbacks write into them.
     */
    public MeshSearchService() {
        scannerManager = MeshScannerManager.getInstance();
        deviceInfoMap = new AutoExpirationMap<String, UHomeDeviceInfo>() {
            @Override
            public void onTimeout(String key, UHomeDeviceInfo info) {
                // An expired device is reported as deleted with reason 10.
                notifyScannerExpired(info);
            }
        };

        proxyMap = new AutoExpirationMap<String, ProxyInfo>() {
            @Override
            public void onTimeout(String key, ProxyInfo info) {
                notifyProxyDel(info);
            }
        };

        scannerManager.registerCallback(new MeshScannerCallback() {
            @Override
            public void onProxyDeviceFound(String address, String name, int rssi) {
                super.onProxyDeviceFound(address, name, rssi);
                uSDKLogger.d("Mesh search: found device: %s, name: %s, rssi:%s", address, name, rssi);
                // An existing entry is reused so its RSSI history keeps growing; put then renews
                // its expiry.
                ProxyInfo proxyInfo = proxyMap.get(address);
                if (proxyInfo == null) {
                    proxyInfo = new ProxyInfo();
                    proxyInfo.setAddress(address);
                }
                proxyInfo.addRssi(rssi);
                proxyMap.put(address, proxyInfo, DEVICE_EXPIRE_MS);
                // Fires on every advertisement, not only the first, so listeners see repeated adds
                // for the same address.
                notifyProxyAdd(proxyInfo);
            }

            @Override
            public void onUnProvDeviceFound(String address, String name, byte[] uuid) {
                super.onUnProvDeviceFound(address, name, uuid);
                uSDKLogger.d("Mesh search: found device: %s, uuid: %s", address, StringUtil.binary2Hex(uuid));
                // While the stack is not ready and a checker is set, an auth request goes out and
                // this advertisement is dropped; a later advertisement is handled once the stack
                // is ready. With no checker set, parsing goes ahead.
                if (!isMeshReady() && null != meshReadyChecker) {
                    meshReadyChecker.requestAuth(null, 15);
                    uSDKLogger.w("Mesh search: mesh stack is not ready, so check and start!");
                    return;
                }
                // parseUuid calls back on this thread before returning, so handleParsedDevice has
                // finished by the time removeProxy runs.
                parseUuid(uuid, new ICallback<MeshDeviceUUIDInfo>() {
                    @Override
                    public void onSuccess(MeshDeviceUUIDInfo meshDeviceUUIDInfo) {
                        handleParsedDevice(name, address, meshDeviceUUIDInfo);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("parserDeviceInfo error %s", error);
                    }
                });
                // Once an address shows up as unprovisioned, it is removed from the proxy cache
                // and a delete is sent.
                removeProxy(address);
            }
        });

        // register ble status change event
        BtStateNotifier.getInstance().addNotifier(state -> {
            uSDKLogger.w("BT_STATE changed: " + state);
            // States 1 and 3 count as disabled; any other value counts as enabled.
            sysBleEnabled = state != 1 && state != 3;
            applyBleState();
        });
    }

    @Override
    public void checkMeshScanIfNeed() {
        if (configNeed.get() && !provScanning.get()) {
            doStartConfigScan((ResultCallback<Void>) null);
        }
        if (hasControlRequests() && !proxyScanning.get()) {
            doStartControlSearch((ICallback<Void>) null);
        }
    }

    @Override
    public void handleConfigDevice(ConfigDevInfo configDevInfo) {
        super.handleConfigDevice(configDevInfo);
        String deviceId = configDevInfo.getDevId();
        // An empty hash drops the record, since the cache key is missing.
        String deviceTmpId = DeviceIdUtils.generateDeviceHash("Ble", deviceId);
        if (TextUtils.isEmpty(deviceTmpId)) {
            uSDKLogger.d("empty deviceTmpId from deviceId:%s ", deviceId);
            return;
        }

        UHomeDeviceInfo info = deviceInfoMap.get(deviceTmpId);
        if (null == info) {
            // For a new device every field is copied in; an update below refreshes only seven of
            // them, leaving bleDevId, devId, searchChannel and appTypeName as first seen.
            info = deviceManager.newIfAbsent(deviceTmpId, deviceId, deviceId);

            ConfigurableDeviceInfo configurableDeviceInfo = info.getConfigurableInfo();
            configurableDeviceInfo.setName(configDevInfo.getName());
            configurableDeviceInfo.setDevUuid(configDevInfo.getDevUuid());
            configurableDeviceInfo.setUplusId(configDevInfo.getUplusId());
            configurableDeviceInfo.setBleDevId(configDevInfo.getBleDevId());
            configurableDeviceInfo.setDevId(configDevInfo.getDevId());
            configurableDeviceInfo.setProductCode(configDevInfo.getProductCode());
            configurableDeviceInfo.setConfigTypeCode(configDevInfo.getConfigType());
            configurableDeviceInfo.setConfigStatus(configDevInfo.getConfigStatus());
            configurableDeviceInfo.setSearchChannel(configDevInfo.getSearchType());
            configurableDeviceInfo.setAppTypeName(configDevInfo.getAppTypeName());
            configurableDeviceInfo.setAllConfigTypes(configDevInfo.getAllConfigTypes());

            deviceInfoMap.put(deviceTmpId, info, DEVICE_EXPIRE_MS);
            notifyScannerAdd(info);
        } else {
            ConfigurableDeviceInfo info2 = info.getConfigurableInfo();
            boolean dataChanage = false;
            // Each setter returns whether its value changed. It sits on the left of ||, so it
            // always runs even after an earlier change; with the operands swapped, later fields
            // would not be written once one change was seen.
            boolean change = info2.setName(configDevInfo.getName());
            change = info2.setDevUuid(configDevInfo.getDevUuid()) || change;
            change = info2.setUplusId(configDevInfo.getUplusId()) || change;
            // change feeds dataChanage here, so a change in any of the seven fields triggers the
            // update notification.
            dataChanage = info2.setProductCode(configDevInfo.getProductCode()) || change;
            dataChanage = info2.setConfigTypeCode(configDevInfo.getConfigType()) || dataChanage;
            dataChanage = info2.setConfigStatus(configDevInfo.getConfigStatus()) || dataChanage;
            dataChanage = info2.setAllConfigTypes(configDevInfo.getAllConfigTypes()) || dataChanage;

            uSDKLogger.d("MeshSearchService handleConfigDeviceUpdate change = " + dataChanage);

            // The timestamp and expiry are renewed on every sighting, even when nothing changed.
            info2.setUpdateTime(System.currentTimeMillis());
            deviceInfoMap.put(deviceTmpId, info, DEVICE_EXPIRE_MS + 500);

            if (dataChanage) {
                notifyScannerUpdate(info);
            }
        }
    }

    /**
     * With no proxy scan running this reports success at once; otherwise the result arrives
     * asynchronously from the scanner manager.
     */
    public final void doStopControlSearch(ICallback<Void> callback) {
        if (!proxyScanning.get()) {
            notifySuccess(callback, (Void) null);
            return;
        }
        uSDKLogger.d("do stopControlSearch start");
        // Holder array so the lambda can write the code; it starts as a timeout and is replaced by
        // the returned code.
        ErrorConst[] errorConsts = new ErrorConst[1];
        errorConsts[0] = ErrorConst.ERR_USDK_TIMEOUT;
        scannerManager.stopScanProxy(retCode -> {
            errorConsts[0] = retCode;
            uSDKLogger.d("do stopControlSearch ret " + errorConsts[0]);
            // On failure proxyScanning stays true and the proxies are kept, so a later stop can
            // try again.
            if (errorConsts[0] == ErrorConst.RET_USDK_OK) {
                proxyScanning.set(false);
                clearProxies();
            }
            notifyResult(callback, errorConsts[0]);
        });
    }

    public ArrayList<ProxyInfo> getProxyDevices() {
        Collection<ProxyInfo> proxyInfos = proxyMap.values();
        // Returns a new list, so callers can iterate it while the cache changes.
        return new ArrayList<>(proxyInfos);
    }

    public final boolean isMeshReady() {
        // False whenever no checker has been set.
        return (meshReadyChecker != null && meshReadyChecker.isReady());
    }

    public void stopControlSearch(ICallback<Void> callback) {
        // The count is decremented even when the flag was already false.
        pendingControlCount.decrementAndGet();
        // Only the call that turns controlNeed from true to false schedules a real stop, on a
        // background task; other calls report success at once.
        if (!controlNeed.compareAndSet(true, false)) {
            notifySuccess(callback, (Void) null);
            return;
        }
        uSDKAsyncTask.execute(() -> tryStopControlSearch(callback));
    }

    public final boolean hasControlRequests() {
        return pendingControlCount.get() > 0;
    }

    public void disableAppBleControl() {
        appBleEnabled = false;
        applyBleState();
    }

    public void enableAppBleControl() {
        appBleEnabled = true;
        applyBleState();
    }

    /**
     * Turning either switch off stops the running scans but leaves configNeed and controlNeed set,
     * so enabling again restarts exactly what was requested.
     */
    public final void applyBleState() {
        if (!appBleEnabled || !sysBleEnabled) {
            uSDKLogger.d("stop mesh scan; appBleControlState(%b), sysBleControlState(%b)", appBleEnabled, sysBleEnabled);
            stopConfigScanIfNeeded();
            stopControlSearchIfNeeded();
            return;
        }
        uSDKLogger.d("start mesh scan; appBleControlState(%b), sysBleControlState(%b), isMeshReady(%b)",
                appBleEnabled, sysBleEnabled, isMeshReady());
        // With configNeed false this fails quietly, because the callback is null.
        doStartConfigScan((ResultCallback<Void>) null);
        // The proxy scan needs a ready mesh stack; until then only the provisioning scan restarts.
        if (isMeshReady()) {
            doStartControlSearch((ICallback<Void>) null);
        } else {
            uSDKLogger.d("Mesh search: mesh stack not ready to search proxy!");
        }
    }

    /**
     * Replays every cached device as an add, for example after the provisioning scan starts, so
     * listeners that missed earlier sightings still see them.
     */
    public final void notifyCachedDevices() {
        if (null == scannerListener) {
            return;
        }

        Collection<UHomeDeviceInfo> infos = deviceInfoMap.values();
        if (infos.isEmpty()) {
            return;
        }

        for (UHomeDeviceInfo info : infos) {
            notifyScannerAdd(info);
        }
    }

    public final void stopConfigScanIfNeeded() {
        if (!configNeed.get()) {
            return;
        }
        // Goes straight to doStopConfigScan, skipping the intent check in tryStopConfigScan,
        // because the intent is meant to outlive the stop.
        doStopConfigScan((ICallback<Void>) null);
    }

    public final void stopControlSearchIfNeeded() {
        if (!controlNeed.get()) {
            return;
        }
        doStopControlSearch(null);
    }

    public final void notifyScannerAdd(UHomeDeviceInfo info) {
        DeviceListener2 listener = scannerListener;
        uSDKLogger.d("notifyScannerAdd %s, listener<%s>", "" + info, "" + listener);

        // Adds are dropped while no listener is set, the info is null, or the provisioning scan
        // has not been confirmed.
        if (listener == null || info == null) {
            return;
        }
        if (!provScanning.get()) {
            uSDKLogger.d("Mesh search: scanProv is not start!");
            return;
        }
        // The listener gets the result of cloneWithChannel(info, 5), not the cached entry.
        listener.onDeviceAdd(cloneWithChannel(info, 5));
    }

    public final void notifyScannerUpdate(UHomeDeviceInfo info) {
        DeviceListener2 listener = scannerListener;
        uSDKLogger.d("notifyScannerUpdate %s, listener<%s>", "" + info, "" + listener);

        if (listener == null) {
            return;
        }
        // Updates have the same provScanning gate as adds but no null check on info.
        if (!provScanning.get()) {
            uSDKLogger.d("Mesh search: scanProv is not start!");
            return;
        }
        listener.onDeviceUpdate(cloneWithChannel(info, 5));
    }

    public final void notifyScannerExpired(UHomeDeviceInfo info) {
        // Reason 10 marks an expiry; clearScannerDevices uses 8, and removeDevice passes on the
        // caller's reason.
        notifyScannerDel(info, 10);
    }

    public final void notifyScannerDel(UHomeDeviceInfo info, int reason) {
        DeviceListener2 listener = scannerListener;
        uSDKLogger.d("notifyScannerDel %s, listener<%s>", "" + info, "" + listener);
        // Deletes are not gated on provScanning, so those sent while clearing after a stop, when
        // provScanning is already false, still reach the listener.
        if (listener == null) {
            return;
        }
        listener.onDeviceDel(cloneWithChannel(info, 5), reason);
    }

    public void removeDevice(String deviceTmpId, int reason) {
        // Empty or unknown ids are ignored without any notification.
        if (TextUtils.isEmpty(deviceTmpId)) {
            return;
        }
        UHomeDeviceInfo info = deviceInfoMap.get(deviceTmpId);
        if (info != null) {
            deviceInfoMap.remove(deviceTmpId);
            notifyScannerDel(info, reason);
        }
    }

    public final void notifyProxyAdd(ProxyInfo proxyInfo) {
        DeviceChangeListener listener = proxyListener;
        uSDKLogger.d("notifyProxyAdd %s, listener<%s>", "" + proxyInfo, "" + listener);

        if (listener == null) {
            return;
        }
        listener.onDeviceAdd(proxyInfo);
    }

    public final void notifyProxyDel(ProxyInfo proxyInfo) {
        DeviceChangeListener listener = proxyListener;
        uSDKLogger.d("notifyProxyDel %s, listener<%s>", "" + proxyInfo, "" + listener);
        if (listener == null) {
            return;
        }
        listener.onDeviceDel(proxyInfo);
    }

    /**
     * Builds a config record from the advertisement name and address plus the parsed UUID info,
     * then sends it through handleConfigDevice, so scanned devices use the same caching and
     * notification path as other config records.
     */
    public final void handleParsedDevice(String name, String address, MeshDeviceUUIDInfo deviceUUIDInfo) {
        if (null != deviceUUIDInfo) {
            ConfigDevInfo device = new ConfigDevInfo();
            device.setName(name);
            device.setUplusId(deviceUUIDInfo.getTypeId());
            device.setDevUuid(deviceUUIDInfo.getDevUuid());
            device.setBleDevId(address);
            // devId is the trimmed address, so it is also the input to the hash that
            // handleConfigDevice uses as the cache key.
            device.setDevId(SDKUtils.trimDeviceId(address));
            device.setProductCode(deviceUUIDInfo.getLongProductCode());
            device.setSearchType(5);

            device.setConfigType(ConnectionType.BleMesh.code);
            device.setAllConfigTypes(ConnectionType.BleMesh.code);
            device.setAppTypeName(DeviceIdUtils.extractDeviceId(name));

            // A silence value of 0 gives config status 1; any other value gives 2.
            if (deviceUUIDInfo.getSilence() == 0) {
                device.setConfigStatus(1);
            } else {
                device.setConfigStatus(2);
            }
            SDKUtils.DeviceTypeInfo deviceTypeInfo = SDKUtils.parseDeviceTypeAndSpecialId(deviceUUIDInfo.getTypeId());
            // Main and minor types are set only when the type id parses; otherwise they are left
            // unset.
            if (deviceTypeInfo != null) {
                device.setTypeMain(deviceTypeInfo.getMainType().getId());
                device.setTypeMinor(deviceTypeInfo.getMiddleType());
            }

            handleConfigDevice(device);
        } else {
            uSDKLogger.w("fatal uuid");
        }
    }

    /**
     * Runs synchronously on the caller's thread. A null callback skips all work, and an empty JSON
     * result, a failed JSON parse or an unknown product code each end in ERR_INTERNAL.
     */
    public final void parseUuid(byte[] uuid, ICallback<MeshDeviceUUIDInfo> callback) {
        if (null == callback) {
            return;
        }

        String json = strategy.parseDeviceUuid(uuid);
        uSDKLogger.d("Mesh search: parser uuid is %s", json);
        if (TextUtils.isEmpty(json)) {
            uSDKLogger.w("Mesh search: parse uuid error json is empty!");
            callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
            return;
        }
        MeshDeviceUUIDInfo deviceUUIDInfo = JSON.parseObject(json, MeshDeviceUUIDInfo.class);
        if (null == deviceUUIDInfo) {
            uSDKLogger.w("Mesh search: parse MeshDeviceUUIDInfo is null!");
            callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        deviceUUIDInfo.decodeProperties();
        uSDKLogger.d("Mesh search: parse mesh device UUID info = %s", deviceUUIDInfo);
        // The lookup uses the short product code from the parsed properties; the long code and
        // type id written below come from the returned ProductInfo.
        ProductInfo productInfo = getProductInfo(deviceUUIDInfo.getProductCode());
        if (null == productInfo) {
            callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
            uSDKLogger.w("Mesh parse ProductInfo is null!");
            return;
        }
        // NO_WRAP keeps the Base64 text on one line, with no trailing newline.
        deviceUUIDInfo.setDevUuid(Base64.encodeToString(uuid, Base64.NO_WRAP));
        deviceUUIDInfo.setLongProductCode(productInfo.getProductCode());
        deviceUUIDInfo.setTypeId(productInfo.getTypeId());
        callback.onSuccess(deviceUUIDInfo);
    }

    public final void removeProxy(String address) {
        // A delete is sent only for an address that is actually cached, and it carries the removed
        // entry.
        if (proxyMap.containsKey(address)) {
            notifyProxyDel(proxyMap.remove(address));
        }
    }

    public void clearProxies() {
        for (ProxyInfo proxyInfo : proxyMap.values()) {
            // Listeners are told before each entry is removed.
            notifyProxyDel(proxyInfo);
            proxyMap.remove(proxyInfo.getAddress());
        }
    }

    public void startControlSearch(ICallback<Void> callback) {
        pendingControlCount.incrementAndGet();
        // Only the call that turns controlNeed from false to true schedules the start on a
        // background task; later callers report success at once without waiting for the scan.
        if (!controlNeed.compareAndSet(false, true)) {
            notifySuccess(callback, (Void) null);
            return;
        }
        uSDKAsyncTask.execute(() -> doStartControlSearch(callback));
    }

    public void stopConfigScan(ICallback<Void> callback) {
        // Unlike the control path, the stop runs on the calling thread.
        if (!configNeed.compareAndSet(true, false)) {
            uSDKLogger.d("stopConfigScan configNeed set false， expected value return false.");
            notifySuccess(callback, (Void) null);
            return;
        }
        tryStopConfigScan(callback);
    }

    public void startConfigScan(ResultCallback<Void> callback) {
        // A second caller gets success at once, even while the first start is still pending.
        if (!configNeed.compareAndSet(false, true)) {
            uSDKLogger.d("startConfigScan configNeed set true， expected value return false. ");
            notifySuccess((ICallback<Void>) callback, (Void) null);
            return;
        }
        doStartConfigScan(callback);
    }

    public void setMeshReadyChecker(DeviceDiscovery value) {
        meshReadyChecker = value;
    }

    public void setScannerListener(DeviceListener2 listener) {
        scannerListener = listener;
    }

    public void setProxyListener(DeviceChangeListener listener) {
        proxyListener = listener;
    }

    public final void tryStopConfigScan(ICallback<Void> callback) {
        // If a start has set configNeed again since the stop was requested, the stop is refused
        // and the scan keeps running.
        if (configNeed.get()) {
            notifyFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }
        doStopConfigScan(callback);
    }

    public final void doStopConfigScan(ICallback<Void> callback) {
        if (!provScanning.get()) {
            notifySuccess(callback, (Void) null);
            return;
        }
        scannerManager.stopScanProv(retCode -> {
            uSDKLogger.d("stopConfigScan ret " + retCode);
            // On success every cached config device is deleted with reason 8; on failure
            // provScanning stays true so the stop can be retried.
            if (retCode == ErrorConst.RET_USDK_OK) {
                provScanning.set(false);
                clearScannerDevices();
            }
            notifyResult(callback, retCode);
        });
    }

    /**
     * Synchronized with tryStopControlSearch, so the flag checks of a start and a stop run one
     * after the other; the scanner result still arrives later. Each unmet precondition clears
     * controlNeed, so a later startControlSearch can set it again.
     */
    public final synchronized void doStartControlSearch(ICallback<Void> callback) {
        if (!controlNeed.get()) {
            uSDKError error = ErrorConst.ERR_INTERNAL.toError();
            error.setDescription("controlNeed is false!");
            notifyFailure(callback, error);
            return;
        }
        if (proxyScanning.get()) {
            notifySuccess(callback, (Void) null);
            return;
        }
        // Reads the adapter directly rather than sysBleEnabled.
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("Mesh search: scanProxy fail, ble is disable!");
            controlNeed.set(false);
            notifyFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        Context context = SDKRuntime.getInstance().getContext();
        if (!AndroidDeviceUtil.isLocationEnable(context)) {
            controlNeed.set(false);
            uSDKLogger.w("Mesh search: scanProxy warning, location service disabled!");
            notifyFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            controlNeed.set(false);
            uSDKLogger.w("Mesh search: scanProxy warning, location permission is denied!");
            notifyFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        uSDKLogger.d("do startControlSearch start ");
        ErrorConst[] errorConsts = new ErrorConst[1];
        errorConsts[0] = ErrorConst.ERR_USDK_TIMEOUT;
        scannerManager.scanProxy(retCode -> {
            errorConsts[0] = retCode;
            if (errorConsts[0] == ErrorConst.RET_USDK_OK) {
                proxyScanning.set(true);
            }
            uSDKLogger.d("do startControlSearch ret " + errorConsts[0]);
            notifyResult(callback, errorConsts[0]);
        });
    }

    /**
     * Unlike the control path, the Bluetooth, location-service and permission checks here report
     * through BaseSearchCallback helpers with codes 10, 30 and 11, and do not clear configNeed.
     */
    public final void doStartConfigScan(ResultCallback<Void> callback) {
        if (!configNeed.get()) {
            notifyFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }
        if (provScanning.get()) {
            notifySuccess((ICallback<Void>) callback, (Void) null);
            return;
        }
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.w("Mesh search: scanProv fail, ble is disable!");
            BaseSearchCallback.notifyFunDisabled(callback, 10);
        }

        Context context = SDKRuntime.getInstance().getContext();
        if (!AndroidDeviceUtil.isLocationEnable(context)) {
            uSDKLogger.w("Mesh search: scanProv warning, location service disabled!");
            BaseSearchCallback.notifyFunDisabled(callback, 30);
        }

        if (!AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            uSDKLogger.w("Mesh search: scanProv warning, location permission is denied!");
            BaseSearchCallback.notifyPermissionInvalid(callback, 11);
        }

        scannerManager.scanProv(retCode -> {
            uSDKLogger.d("startConfigScan ret " + retCode);
            if (retCode == ErrorConst.RET_USDK_OK) {
                provScanning.set(true);
            }
            notifyResult(callback, retCode);
            // Runs even when the start failed, but notifyScannerAdd drops the replay unless
            // provScanning is now true.
            notifyCachedDevices();
        });
    }

    public final synchronized void tryStopControlSearch(ICallback<Void> callback) {
        // Runs on the background task that stopControlSearch scheduled; a start that set
        // controlNeed again in the meantime cancels the stop.
        if (controlNeed.get()) {
            notifyFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }
        doStopControlSearch(callback);
    }

    public final void clearScannerDevices() {
        for (UHomeDeviceInfo info : deviceInfoMap.values()) {
            // Each cached device is reported with reason 8 before it is removed by its temporary
            // id.
            notifyScannerDel(info, 8);
            deviceInfoMap.remove(info.getDeviceTmpId());
        }
    }

    /**
     * Empties both caches but leaves every scan flag as it is.
     */
    public final void clearDevices() {
        clearScannerDevices();
        clearProxies();
    }

    /**
     * RET_USDK_OK maps to success; any other code becomes a failure carrying that code's error.
     */
    public final void notifyResult(ICallback<Void> callback, ErrorConst retCode) {
        if (retCode == ErrorConst.RET_USDK_OK) {
            notifySuccess(callback, (Void) null);
        } else {
            notifyFailure(callback, retCode.toError());
        }
    }

    public final <T> void notifySuccess(ICallback<T> callback, T o) {
        // Null callbacks are allowed, so internal restarts such as applyBleState can pass null.
        if (null == callback) {
            return;
        }
        callback.onSuccess(o);
    }

    public final void notifyFailure(ICallback<?> callback, uSDKError error) {
        if (null == callback) {
            return;
        }
        callback.onFailure(error);
    }
}
