/*
 * Finds configurable devices that show up as Wi-Fi soft access points and keeps a map of them for
 * one DeviceListener2. startSearch registers a WifiScanReceiver and a LocationStateReceiver,
 * subscribes to the EventBus and schedules a Wi-Fi scan that repeats every 30 seconds. Each scan
 * broadcast comes back to onScanResult, which drops stored devices missing from the scan and then
 * parses every entry through processScanResult into onDeviceFound, which adds or updates the map.
 * Listeners get add, update and delete events as clones. A reference count lets several callers
 * share one search, and scanState (Started, Pause, Stopped) decides whether results are processed
 * at all.
 */
package app.discovery;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.AutoExpirationMapSimple;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.BLEKeyEntity;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ScanState;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.device.session.DeviceListener2;
import app.device.session.DeviceMatcher;
import app.device.session.ResultCallback;
import device.ApScanResult;
import device.ConfigDevInfo;
import device.WifiApInfo;
import softap.parse.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SoftApSearch extends FilteredDeviceSearch implements DeviceMatcher{

    // 扫描记录 deviceId => UHomeDeviceInfo
    private final Map<String, UHomeDeviceInfo> devices = new ConcurrentHashMap<>();

    // 扫描监听
    private DeviceListener2 listener;

    // 系统消息接收器
    private volatile WifiScanReceiver wifiReceiver;

    /**
     * Set by registerLocationReceiver and cleared in stopSearch; canScan refuses to scan while it
     * is null or reports location as disabled.
     */
    private LocationStateReceiver locationReceiver;

    /**
     * The repeating scan task; startScan schedules a new one only when this is null or cancelled,
     * so at most one live task exists.
     */
    private volatile ScheduledFuture<?> scanFuture;

    private volatile ScanState scanState = ScanState.Stopped;

    private WifiManager wifiManager;
    /**
     * Holds ids passed to onConfigDeviceDelete with reason 7; onDeviceFound skips any hash still
     * held here instead of re-adding the device.
     */
    private AutoExpirationMapSimple<String, String> boundDevices = new AutoExpirationMapSimple<>(30000L);
    /**
     * The one-off delayed result pass from resumeScan; a newer resume cancels it if it has not run
     * yet.
     */
    private ScheduledFuture<?> resumeFuture;
    /**
     * handleCloudDeviceAdd ignores calls made within 10000 ms of this moment.
     */
    private final long createTime = System.currentTimeMillis();
    private AtomicBoolean searchEnabled = new AtomicBoolean(false);

    /**
     * True from registerScanReceiver until stopSearch tears down; setSearchEnabled and
     * handleScanResults do nothing while it is false.
     */
    private final AtomicBoolean searchOpen = new AtomicBoolean(false);
    /**
     * Whether setSearchEnabled last turned scanning on; stopScan also resets it when it cancels a
     * live task.
     */
    private boolean searching;
    protected final AtomicInteger referenceCount = new AtomicInteger(0);
    /**
     * Set at the end of every scan tick, even when canScan blocked the scan; resumeScan measures
     * from it.
     */
    private final AtomicLong lastScanTime = new AtomicLong();

    /**
     * Holder idiom: the JVM creates INSTANCE on first use of this class, once, with class
     * initialization making it thread-safe.
     */
    public static class InstanceHolder {
        public static final SoftApSearch INSTANCE = new SoftApSearch();

        public static SoftApSearch getInstance() {
            return INSTANCE;
        }
    }


    /**
     * If SDKRuntime has no context yet, obtainWifiManager logs the failure and leaves the field
     * null; startSearch calls it again.
     */
    private SoftApSearch() {
        obtainWifiManager();
    }

    public static SoftApSearch getSharedInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * The notify methods and removeDevice read this field once into a local, so a concurrent
     * replacement cannot turn it null between the check and the call.
     */
    public void setListener(DeviceListener2 listener){this.listener = listener;}
    private void unregisterLocationReceiver(Context context) {
        if (locationReceiver != null) {
            context.unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    /**
     * Wi-Fi off, no context or no WifiManager fail the call and release its count; location off or
     * missing location permission only notify and go on. Example: two callers start (count 2), the
     * first stop brings it to 1 and returns, and only the second stop tears down.
     */
    public void startSearch(ResultCallback<Void> callback) {

        // Counted on every call; calls that fail below take their count back. stopSearch tears down
        // only when the count falls back to zero.
        referenceCount.getAndIncrement();

        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            referenceCount.decrementAndGet();
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }


        // Wi-Fi off is fatal here: the callback is notified with 20, the count is released and
        // failure is reported.
        if (!NetUtil.isWifiEnabled(context)) {
            uSDKLogger.w("SoftAp search: wifi disable!");
            notifyFunDisabled(callback, 20);
            referenceCount.decrementAndGet();
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        // Not fatal; the search still opens, but canScan blocks every scan until the
        // LocationStateReceiver reports location enabled.
        if (!AndroidDeviceUtil.isLocationEnable(context)) {
            uSDKLogger.w("SoftAp search: location service disabled!");
            notifyFunDisabled(callback, 30);
        }

        // Both coarse and fine location are required; without them the search still opens, but
        // getScanEntries returns an empty list.
        if (!(AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && AndroidDeviceUtil.checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            uSDKLogger.w("SoftAp search: location permission denied!");
            notifyPermissionInvalid(callback, 21);
        }

        if (obtainWifiManager() == null) {
            referenceCount.decrementAndGet();
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        // A joining caller succeeds at once and keeps its count, which a matching stopSearch later
        // takes back.
        if (searchOpen.get()) {
            CallbackCaller.onSuccess(callback, null);
            return;
        }

        // Double-checked locking so two racing callers register only one receiver;
        // registerScanReceiver reports success itself, hence the early return.
        if (wifiReceiver == null) {
            synchronized (this) {
                if (wifiReceiver == null) {
                    wifiReceiver = registerScanReceiver(context, callback, wifiManager);
                    return;
                }
            }
        }
        // Reached when another thread set wifiReceiver between the open check and the lock.
        CallbackCaller.onSuccess(callback, null);

    }




    /**
     * New hashes get a device from deviceManager filled from the scan and an add event; known ones
     * are updated in place, and an update event is sent only when a tracked field changed.
     */
    @Override
    public void onDeviceFound(ConfigDevInfo scanResult) {


        String deviceHash = DeviceIdUtils.generateDeviceHash("Wifi", scanResult.getDevId());
        // Entries without a usable device id are dropped.
        if(deviceHash == null){
            uSDKLogger.d("illegal deviceId is null");
            return;
        }


        try {
            // A device recently reported as bound is not shown again; an exception from the map is
            // only printed and the entry is processed as usual.
            if (this.boundDevices.containsKey(deviceHash)) {
                uSDKLogger.d("this device just been bound %s", scanResult);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }



        UHomeDeviceInfo deviceInfo = devices.get(deviceHash);

        if (deviceInfo == null) {
            // The BLE key looked up by the Wi-Fi MAC supplies the second id; with no key an empty
            // string is passed.
            BLEKeyEntity bleKeyEntity = BLEKeyEntity.getByMac(scanResult.getWifiMac());
            String uuidBle;
            if (bleKeyEntity != null) {
                uuidBle = bleKeyEntity.getDeviceId();
            } else {
                uuidBle = "";
            }

            deviceInfo = deviceManager.newIfAbsent(deviceHash, uuidBle, scanResult.getDevId());
            ConfigurableDeviceInfo newDevice = deviceInfo.getConfigurableInfo();

            newDevice.setName(scanResult.getName());
            newDevice.setDevId(scanResult.getDevId());
            newDevice.setConfigTypeCode(scanResult.getConfigType());
            newDevice.setConfigStatus(scanResult.getConfigStatus());

            newDevice.setSearchChannel(scanResult.getSearchType());
            newDevice.setHotSpotName(scanResult.getHotSpotName());
            newDevice.setWifiMac(scanResult.getWifiMac());
            newDevice.setBssid(scanResult.getBssid());
            newDevice.setApLevel(scanResult.getApLevel());

            newDevice.setAllConfigTypes(scanResult.getAllConfigTypes());

            newDevice.setProtoVer(scanResult.getProtoVer());
            // An empty config version keeps whatever the new device already holds.
            if (!TextUtils.isEmpty(scanResult.getConfigVer())) {
                newDevice.setConfigVer(scanResult.getConfigVer());
            }
            newDevice.setKeyVer(scanResult.getKeyVer());
            newDevice.setHwPlatform(scanResult.getHwPlatform());
            newDevice.setHwVer(scanResult.getHwVer());
            newDevice.setSwShortID(scanResult.getSwShortID());
            newDevice.setModelShortID(scanResult.getModelShortID());


            newDevice.setAppTypeName(scanResult.getAppTypeName());
            //存到devices之中
            devices.put(deviceHash, deviceInfo);
            this.notifyDeviceAdded(deviceInfo);
        } else {
            // Setters that return a boolean report a change, and doNotify ORs them; dev id,
            // hotspot name, search channel and update time change silently. Example: only the name
            // differs, so setName returns true and one update event is sent.
            boolean doNotify = false;

            ConfigurableDeviceInfo existDevice = deviceInfo.getConfigurableInfo();



            existDevice.setDevId(scanResult.getDevId());


            existDevice.setUpdateTime(System.currentTimeMillis());

            existDevice.setHotSpotName(scanResult.getHotSpotName());
            existDevice.setSearchChannel(scanResult.getSearchType());

            doNotify = existDevice.setConfigTypeCode(scanResult.getConfigType()) || doNotify;

            // A new BSSID also replaces the signal level and always notifies; a level change under
            // the same BSSID is not stored.
            if (!StringUtil.equals(existDevice.getBssid(), scanResult.getBssid())) {
                existDevice.setBssid(scanResult.getBssid());
                existDevice.setApLevel(scanResult.getApLevel());
                doNotify = true;
            }


            doNotify = existDevice.setName(scanResult.getName()) || doNotify;

            doNotify = existDevice.setConfigStatus(scanResult.getConfigStatus()) || doNotify;

            doNotify = existDevice.setAllConfigTypes(scanResult.getAllConfigTypes()) || doNotify;


            this.devices.put(deviceHash, deviceInfo);

            if (doNotify) {
                notifyDeviceUpdated(deviceInfo);
            }
        }
    }

    /**
     * Builds a WifiApInfo per stored device, keeps the ones that equal some scan entry, and
     * removes the rest with code 10 by their devId.
     */
    private void removeStaleDevices(List<WifiApInfo> scanResults) {
        if (this.devices.isEmpty()) {
            uSDKLogger.w("SoftAp search: no config devices compare abort!");
            return;
        }
        List<WifiApInfo> devInfoList = new ArrayList<>();
        for (UHomeDeviceInfo info : this.devices.values()) {
            if (info == null) {
                continue;
            }
            WifiApInfo apInfo = WifiApInfo.fromDeviceInfo(info.getConfigurableInfo());
            devInfoList.add(apInfo);
        }
        List<WifiApInfo> common = new ArrayList<>(devInfoList);
        // The intersection relies on WifiApInfo equality, so which fields count as the same access
        // point is decided there.
        common.retainAll(scanResults);
        List<WifiApInfo> toDel = new ArrayList<>(devInfoList);
        toDel.removeAll(common);
        if (toDel.isEmpty()) {
            return;
        }
        for(WifiApInfo apInfo : toDel){
            this.removeDevice(apInfo.devId, 10);
        }

    }

    private boolean containsEntry(List<WifiApInfo> list, WifiApInfo entry){
        return list.contains(entry);
    }

    /**
     * Only reason 7 acts: the id goes into boundDevices so a scan within the window does not
     * re-add it, and the device is removed; any other reason is ignored.
     */
    @Override
    public void onConfigDeviceDelete(String deviceId, int reason) {
        if (deviceId == null) {
            uSDKLogger.e("SoftAp search: handleConfigDeviceDel with null deviceId");
            return;
        }
        if (reason == 7) {
            try {
                boundDevices.put(deviceId, deviceId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.removeDevice(deviceId, reason);
        }
    }

    /**
     * Ignored within the first 10000 ms after the singleton is created; later calls run
     * asynchronously as a reason-7 delete.
     */
    public void handleCloudDeviceAdd(String deviceId) {
        if (System.currentTimeMillis() - this.createTime > 10000) {
            uSDKAsyncTask.execute(() -> {
                uSDKLogger.e("SoftAp search: handleCloudDeviceAdd with %s", deviceId);
                onConfigDeviceDelete(deviceId, 7);
            });
        }
    }

    /**
     * Fails without touching the count if there is no context. Only the call that brings the count
     * to zero tears down: both receivers unregistered, the EventBus subscription dropped, scanning
     * stopped, the filter cache cleared and every device removed with code 12.
     */
    public void stopSearch(ICallback<Void> callback) {
        Context context = SDKRuntime.getInstance().getContext();
        if (context == null) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }



        if (referenceCount.decrementAndGet() > 0) {
            uSDKLogger.d("SoftAp search: stopSoftApSearch but referenceCount = %d so return", referenceCount.get());
            CallbackCaller.onSuccess(callback, null);
            return;
        }

        if (!searchOpen.get()) {
            CallbackCaller.onSuccess(callback, null);
            return;
        }

        if (wifiReceiver == null) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
            return;
        }

        synchronized (this) {
            try {
                unregisterLocationReceiver(context);
                if (wifiReceiver != null) {
                    context.unregisterReceiver(wifiReceiver);
                    // The flag is cleared and success is reported before the rest of the teardown
                    // runs.
                    searchOpen.set(false);
                    CallbackCaller.onSuccess(callback, null);
                    EventBus.getInstance().unregister(this);
                    wifiReceiver = null;
                    this.stopScan();
                    this.clearFilterCache();
                    this.removeAllDevices();
                }
            } catch (Exception ex) {
                CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
                uSDKLogger.w("SoftAp search: stopSoftApSearch exception", ex);
            }
        }
    }

    /**
     * Registers on the EventBus before the broadcast receiver so the first ApScanResult has a
     * subscriber. searchOpen must be set before setSearchEnabled(true), which returns early while
     * the search is closed; that call starts the scan schedule and sets scanState to Started. The
     * async task passed 5 then processes the results Android already holds without waiting for a
     * broadcast.
     */
    private WifiScanReceiver registerScanReceiver(Context context, ResultCallback<Void> callback, WifiManager wifiManager) {
        WifiScanReceiver scanReceiver = new WifiScanReceiver(wifiManager);
        EventBus.getInstance().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(scanReceiver, filter);
        registerLocationReceiver(context);
        searchOpen.set(true);
        this.setSearchEnabled(true);
        CallbackCaller.onSuccess(callback, null);
        uSDKAsyncTask.execute(() -> {
            this.handleScanResults(scanReceiver.getScanEntries());
        }, 5);
        return scanReceiver;
    }

    /**
     * Results that arrive while paused or stopped are dropped; otherwise devices missing from the
     * scan are removed before the entries are merged.
     */
    @Subscribe
    public void onScanResult(ApScanResult scanResult) {
        if (scanState != ScanState.Started) {
            uSDKLogger.d("SoftAp search: receive scan result but not started state = %s", scanState);
            return;
        }


        List<WifiApInfo> scanResults = scanResult.getApList();

        uSDKLogger.d("SoftAp search: try split scan result<%s> once", Arrays.toString(scanResults.toArray()));
        this.removeAbsentDevices(scanResults);
        handleScanResults(scanResults);
    }

    /**
     * Compares each stored device, as a WifiApInfo, with the scan and removes those not found with
     * code 10. They are collected first and removed after the loop.
     */
    private void removeAbsentDevices(List<WifiApInfo> scanResults) {
        if (devices.isEmpty()) {
            uSDKLogger.w("SoftAp search: no config devices compare abort!");
            return;
        }
        List<UHomeDeviceInfo> devInfoList = new ArrayList<>();
        for (UHomeDeviceInfo info : devices.values()) {
            if (info == null) {
                continue;
            }
            WifiApInfo apInfo = WifiApInfo.fromDeviceInfo(info.getConfigurableInfo());
            if(!containsEntry(scanResults, apInfo)){
                devInfoList.add(info);
            }
        }
        for (UHomeDeviceInfo info : devInfoList) {
            this.removeDevice(info.getDeviceTmpId(), 10);
        }
    }

    /**
     * Both checks are needed because async tasks from registerScanReceiver and resumeScan also
     * call this, not only onScanResult.
     */
    private void handleScanResults(List<WifiApInfo> scanResults) {
        if (!this.searchOpen.get()) {
            uSDKLogger.w("SoftAp search: search not open!");
            return;
        }
        if (scanState != ScanState.Started) {
            uSDKLogger.w("SoftAp search: receive scan result but not started state = %s", scanState);
            return;
        }

        for (WifiApInfo scanEntry : scanResults) {
            uSDKLogger.d("SoftAp search: softApSplitData: scanResult ssid = %s, bssid = %s", scanEntry.ssid, scanEntry.bssid);
            this.processScanResult(scanEntry.ssid, scanEntry.bssid, scanEntry.apLevel);
        }
    }

    /**
     * Turns one SSID/BSSID pair into a ConfigDevInfo for onDeviceFound; SSIDs that match no
     * pattern are dropped.
     */
    private void processScanResult(String ssid, String bssid, int level) {
        String correctedBssid = NetUtil.correctBSSID(bssid);
        ConfigDevInfo devInfo = new ConfigDevInfo();
        // The raw BSSID is kept here, while the dev id and Wi-Fi MAC below use the corrected
        // value.
        devInfo.setBssid(bssid);
        if (!DeviceIdUtils.parseSoftApName(ssid, devInfo)) {
            uSDKLogger.w("SoftAp search: ssid: %s not match any patterns", ssid);
            return;
        }
        String last4char = DeviceIdUtils.extractDeviceSuffix(ssid);
        // When the SSID suffix does not end the corrected BSSID, a BLE device found by that suffix
        // supplies the id, unless its id already equals the corrected BSSID; otherwise the suffix
        // is applied with replaceLast4Chars.
        if (StringUtil.isNotBlank(last4char) && !correctedBssid.endsWith(last4char)) {
            UHomeDeviceInfo existing = BleSearcher.getInstance().findDeviceByDevId(last4char);
            if (existing != null) {
                ConfigurableDeviceInfo existingDevice = existing.getConfigurableInfo();
                if (existingDevice != null && !StringUtil.equals(correctedBssid, existingDevice.getDevId())) {
                    correctedBssid = existingDevice.getDevId();
                } else {
                    correctedBssid = DeviceIdUtils.replaceLast4Chars(correctedBssid, last4char);
                }
            } else {
                correctedBssid = DeviceIdUtils.replaceLast4Chars(correctedBssid, last4char);
            }
        }
        String devId = DeviceIdUtils.normalizeBssid(ssid, correctedBssid);

        devInfo.setDevId(devId);
        devInfo.setHotSpotName(ssid);
        devInfo.setWifiMac(devId);
        devInfo.setApLevel(level);
        // Every soft-AP entry gets search type 2 and config status 1; channel 2 is also the one
        // cloneWithChannel gets for listener copies.
        devInfo.setSearchType(2);
        devInfo.setConfigStatus(1);
        devInfo.setAppTypeName(DeviceIdUtils.extractDeviceId(ssid));
        this.onDeviceFound(devInfo);
    }

    /**
     * Called only from registerScanReceiver; stopSearch undoes it through
     * unregisterLocationReceiver.
     */
    private void registerLocationReceiver(Context context) {
        LocationStateReceiver receiver = new LocationStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        locationReceiver = receiver;
    }

    /**
     * Removes every device with code 12, each with its own delete event.
     */
    public void removeAllDevices() {
        if (devices.isEmpty()) {
            return;
        }
        for (String devId : devices.keySet()) {
            this.removeDevice(devId, 12);
        }
    }

    private void notifyDeviceAdded(UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SoftAp search: sendConfigDeviceAdd %s", deviceInfo);
        DeviceListener2 deviceListener = this.listener;
        if (deviceListener != null && deviceInfo != null) {
            deviceListener.onDeviceAdd(this.cloneWithChannel(deviceInfo, 2));
        }
    }

    private void notifyDeviceUpdated(UHomeDeviceInfo deviceInfo) {
        uSDKLogger.d("SoftAp search: sendConfigDeviceUpdate %s", deviceInfo);
        DeviceListener2 deviceListener = this.listener;
        if (deviceListener != null && deviceInfo != null) {
            deviceListener.onDeviceUpdate(this.cloneWithChannel(deviceInfo, 2));
        }
    }

    /**
     * Only an id that is present sends a delete, so repeated removals of the same id send one
     * event.
     */
    private void removeDevice(String deviceId, int errCode) {
        if (deviceId == null) {
            uSDKLogger.w("SoftAp search: handleConfigDeviceDel with null deviceId");
            return;
        }
        uSDKLogger.d("SoftAp search: handleConfigDeviceDel %s", deviceId);
        UHomeDeviceInfo deviceInfo = this.devices.get(deviceId);
        if (deviceInfo != null) {
            devices.remove(deviceId);
            DeviceListener2 deviceListener = this.listener;
            if (deviceListener != null) {
                deviceListener.onDeviceDel(this.cloneWithChannel(deviceInfo, 2), errCode);
            }
        }
    }

    /**
     * Listeners always receive a clone on channel 2, prepared by resetSignalInfo, not the stored
     * instance.
     */
    @Override
    public UHomeDeviceInfo cloneWithChannel(UHomeDeviceInfo existInfo, int searchChannel) {
        UHomeDeviceInfo clone = super.cloneWithChannel(existInfo, searchChannel);
        resetSignalInfo(clone);
        return clone;
    }

    public boolean isSearchOpen() {
        return this.searchOpen.get();
    }

    /**
     * The flag is stored even while the search is closed. Scanning starts only on a false-to-true
     * change of searching and stops on true-to-false; e.g. two enables in a row schedule one task.
     */
    public synchronized void setSearchEnabled(boolean enable) {
        searchEnabled.set(enable);
        if (!isSearchOpen()) {
            uSDKLogger.w("SoftAp search: softAp search is not open, no need wifi scan!");
            return;
        }
        if (searching && !enable) {
            stopScan();
        }
        if (!searching && enable) {
            this.startScan();
        }
        searching = enable;
    }

    public synchronized ScanState getScanState() {
        return scanState;
    }

    /**
     * Marks the state Started, then schedules the tick 20 seconds from now and every 30 seconds
     * after the previous one ends; the startScan result is only logged and an exception from it is
     * ignored.
     */
    private ScheduledFuture<?> scheduleScan() {
        this.scanState = ScanState.Started;
        return uSDKAsyncTask.scheduleWithFixedDelayToFuture(() -> {
            if (canScan()) {
                try {
                    uSDKLogger.d("SoftAp search: start scan result: %s", wifiManager.startScan());
                } catch (Exception ex) {
                }
            }
            lastScanTime.set(System.currentTimeMillis());
        }, 20, 30, TimeUnit.SECONDS);
    }

    private synchronized void startScan() {
        if (this.scanFuture == null) {
            this.scanFuture = scheduleScan();
        } else if (this.scanFuture.isCancelled()) {
            this.scanFuture = scheduleScan();
        }
    }

    /**
     * The state becomes Stopped even when no task exists; searching is reset only when a live task
     * is cancelled.
     */
    private synchronized void stopScan() {
        this.scanState = ScanState.Stopped;
        if (this.scanFuture != null) {
            if (!this.scanFuture.isCancelled()) {
                this.scanFuture.cancel(true);
                this.scanFuture = null;
                searching = false;
                uSDKLogger.d("SoftAp search: stop scan result: true");
            }
        }
    }

    /**
     * Cached after the first success; uses the application context.
     */
    private WifiManager obtainWifiManager() {
        if (this.wifiManager != null) {
            return this.wifiManager;
        } else {
            try {
                Context context = SDKRuntime.getInstance().getContext().getApplicationContext();
                this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            } catch (Exception ex) {
                uSDKLogger.e("SoftAp search: Obtain system service WifiManager error!", ex);
            }
            return this.wifiManager;
        }
    }

    /**
     * A scan needs a WifiManager, a receiver that reports Wi-Fi enabled, a location receiver that
     * reports location enabled, and the Started state.
     */
    private boolean canScan() {
        if (wifiManager == null) {
            return false;
        }
        if (wifiReceiver == null || wifiReceiver.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return false;
        }
        if (locationReceiver == null || !locationReceiver.isLocationEnabled()) {
            return false;
        }
        if (scanState != ScanState.Started) {
            return false;
        }
        return true;
    }

    /**
     * Allowed from Started or Pause. Devices are cleared with code 12; the task keeps ticking, but
     * canScan and onScanResult both refuse work until resumeScan.
     */
    public synchronized void pauseScan() {
        if (this.scanState == ScanState.Stopped) {
            uSDKLogger.w("SoftAp search: scan pause on illegal state = %s", scanState);
            return;
        }
        this.scanState = ScanState.Pause;
        this.removeAllDevices();
        uSDKLogger.d("SoftAp search: scan pause state = %s", scanState);
    }

    /**
     * If the next tick is 10 to 29 seconds away, cached results are processed after half that
     * wait. Example: last tick 12 s ago gives until = 30 - 12 = 18, so the pass runs with delay 9;
     * 25 s ago gives 5 and schedules nothing.
     */
    public synchronized void resumeScan() {
        if (this.scanState == ScanState.Stopped) {
            uSDKLogger.w("SoftAp search: scan resume on illegal state = %s", scanState);
            return;
        }
        this.scanState = ScanState.Started;
        if (!this.canScan()) {
            return;
        }
        long current = System.currentTimeMillis();
        long past = current - lastScanTime.get();
        long until = 30 - past / 1000;
        if (until >= 10 && until < 30) {
            if (wifiReceiver != null) {
                ScheduledFuture<?> future = this.resumeFuture;
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                }
                resumeFuture = uSDKAsyncTask.execute(() -> {
                    WifiScanReceiver scanReceiver = wifiReceiver;
                    if (scanReceiver != null) {
                        this.handleScanResults(scanReceiver.getScanEntries());
                    }
                }, until / 2);
            }
        }
        uSDKLogger.d("SoftAp search: scan resume state = %s, retainTime = %d", scanState, until);
    }

    /**
     * Looks up by the hashed device key that onDeviceFound stores.
     */
    @Override
    public boolean containsDevice(String deviceId) {
        if (deviceId == null) {
            uSDKLogger.d("illegal deviceId is null");
            return false;
        }
        return devices.containsKey(deviceId);
    }

}
