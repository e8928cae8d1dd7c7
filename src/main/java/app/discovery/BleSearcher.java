/*
 * Tracks Bluetooth LE devices found while scanning, using two timed caches: configDevices holds
 * devices that are not yet configured, keyed by a temporary id, and bleDevices holds control-state
 * devices, keyed by device id. Scan callbacks normalize incoming reports, merge them into a cached
 * UHomeDeviceInfo, record RSSI in rssiInfos and the RSSI controller, and then notify either the
 * single config listener or the list of search listeners. Expiry warnings from the two maps and
 * Bluetooth state changes become loss notifications through the search notifier. The config and
 * control scan flags together decide when the native scanner starts or stops. QC session-key data
 * decides whether a configurable device is shown at all.
 */
package app.discovery;

import app.ble.BleHal;
import app.device.session.ConfigBindingMode;
import app.device.session.ConnectionType;
import app.device.session.DeviceListener2;
import app.device.session.DeviceMatcher;
import app.device.session.DeviceScanner2;
import app.device.session.ResultCallback;
import app.device.session.SessionKeyQuery;
import app.device.session.UnbindDeviceSearcher;
import app.filter.DeviceFilter2;
import app.filter.DeviceFilterImpl;
import app.notify.DeviceSearchNotifier;
import device.BleAdvUnboundInfo;
import device.ChangeType;
import device.ConfigDevInfo;
import device.DeviceBleEvent;
import device.RssiCalculateInfo;
import softap.parse.DeviceIdUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.AndroidDeviceUtil;
import com.galdarix.library.common.util.AutoExpirationMap;
import com.galdarix.library.common.util.NetUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.library.sumhttp.response.ProductInfo;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.search.service.entity.RssiInfo;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.BLEKeyEntity;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.DeviceControlState;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DevicePowerInfo;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * containsDevice answers the DeviceMatcher contract from the config cache only; the other public
 * callbacks are overrides fed by the scanning layer.
 */
public class BleSearcher extends BaseSearchCallback implements DeviceMatcher {

    /**
     * When a device has no accessory WiFi and reports this product code, resolveRealDevId uses the
     * advertised devId as the real id.
     */
    public static final String BLE_PRODUCT_CODE = "JP08BM005";
    /**
     * RSSI history per device. handleConfigDevice keys it by temporary id and handleUnbindRssi
     * keys it by device id. On deletion, each entry gets a final closing record and is then
     * removed.
     */
    public final Map<String, RssiInfo> rssiInfos = new ConcurrentHashMap<>();

    /**
     * Used only for control-state devices. onDeviceInfoUpdate suppresses an update this filter
     * reports as filtered, and otherwise adds the device to it. sendDeviceDel removes entries, and
     * stopControlScan clears it.
     */
    public final DeviceFilter2 deviceFilter = new DeviceFilterImpl();
    /**
     * Collects RSSI samples per id and decides when a device counts as discovered for
     * isDeviceFiltered. It reports changes back to handleDeviceRssiChange, which the constructor
     * wires up.
     */
    public final RssiController rssiController = new RssiStatisticController();
    /**
     * When false, notifyUnbindDeviceFound and publishUnbindDevice do nothing.
     * setUnbindFoundEnabled(false) also clears the unbind searcher.
     */
    public final AtomicBoolean unbindFoundEnabled = new AtomicBoolean(true); //是否开启检测未绑定设备
    /**
     * Read by the configDevices expiry warning. While true, devices that support AP-list retrieval
     * are re-put with the longer 30_500 timing instead of being reported. It is set through
     * stopControlScanFlag.
     */
    public final AtomicBoolean qcSearchEnabled = new AtomicBoolean(false);

    /**
     * The single receiver for config-device add, update and delete callbacks. Each notification
     * sends it a copy made by cloneWithChannel with channel 1, and the notifying paths skip the
     * call when it is null.
     */
    public DeviceListener2 configListener;

    /**
     * Config-state devices, keyed by temporary id. On an expiry warning a device is either re-put
     * to keep it alive or reported through notifyBindResult with code 10. onTimeout does nothing
     * here.
     */
    public final AutoExpirationMap<String, UHomeDeviceInfo> configDevices = new AutoExpirationMap<String, UHomeDeviceInfo>() {
        @Override
        public void warnTimeout(String k, UHomeDeviceInfo homeDeviceInfo) {
            if (homeDeviceInfo != null) {
                String deviceId = homeDeviceInfo.getDeviceTmpId();
                // AP-list devices during a QC search get the longer keep-alive. This check runs
                // before the control-state check, so it wins even for devices in a QC control
                // state.
                if (homeDeviceInfo.getConfigurableInfo().isSuppGetAPList()
                        && qcSearchEnabled.get()) {
                    configDevices.put(deviceId, homeDeviceInfo, 30_500L, 500L);
                } else {
                    // A device in a QC control state other than NONE whose BLE info asks for QC
                    // care is kept alive. Every other device is reported with code 10.
                    if (homeDeviceInfo.getQCDeviceInfo().getControlState() != DeviceControlState.NONE) {
                        if (homeDeviceInfo.getDeviceInfo().getBleInfo().isQcNeedCare()) {
                            // This guard covers only the re-put; both notify branches pass
                            // deviceId as it is.
                            if (deviceId == null) {
                                uSDKLogger.d("illegal deviceId is null");
                                return;
                            }

                            // qc 控制态设备继续保活
                            configDevices.put(deviceId, homeDeviceInfo, 15_500L, 500L);
                        } else {
                            DeviceSearchNotifier.getInstance().notifyBindResult(deviceId, 10);
                        }
                    } else {
                        DeviceSearchNotifier.getInstance().notifyBindResult(deviceId, 10);
                    }
                }
            }
        }

        @Override
        public void onTimeout(String k, UHomeDeviceInfo v) {

        }
    };

    /**
     * Control-state devices, keyed by device id. On an expiry warning, a QC-cared device in a
     * control state is put back. Any other device is reported through notifyDeviceMessageDefault
     * on the ble channel with code 0.
     */
    public final AutoExpirationMap<String, UHomeDeviceInfo> bleDevices = new AutoExpirationMap<String, UHomeDeviceInfo>() {
        @Override
        public void onTimeout(String deviceId, UHomeDeviceInfo homeDeviceInfo) {

        }

        @Override
        public void warnTimeout(String deviceId, UHomeDeviceInfo homeDeviceInfo) {
            if (homeDeviceInfo != null) {
                DeviceInfo deviceInfo = homeDeviceInfo.getDeviceInfo();
                DeviceInfo.BleInfo bleInfo = deviceInfo.getBleInfo();
                // The BLE id comes from the device's BLE info and falls back to the configurable
                // info's BLE id when that info is missing or its id is empty.
                String bleDevId = (bleInfo != null ? bleInfo.getBleDevId() : "");
                if (TextUtils.isEmpty(bleDevId)) {
                    bleDevId = homeDeviceInfo.getConfigurableInfo().getBleDevId();
                }
                String devId = homeDeviceInfo.getDeviceId();
                if (homeDeviceInfo.getQCDeviceInfo().getControlState() != DeviceControlState.NONE &&
                        deviceInfo.getBleInfo().isQcNeedCare()) {
                    // Uses the two-argument put, unlike the timed puts used everywhere else in
                    // this class.
                    bleDevices.put(deviceId, homeDeviceInfo);
                    uSDKLogger.d("qc device add again %s", homeDeviceInfo);
                } else {
                    DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault(getBleChannelName(),
                            devId,
                            homeDeviceInfo.getMac(),
                            bleDevId, 0);
                }
            }
        }
    };
    /**
     * Guarded by synchronizing on the list itself. Dispatch methods copy it under the lock and
     * call listeners outside it, so a listener may add or remove listeners during a callback
     * without disturbing the loop.
     */
    public final List<ISearchListener> searchListeners = new ArrayList<>();

    /**
     * Set by startControlScan and stopControlScan. It gates onDeviceInfoUpdate and decides whether
     * the native scanner may be stopped and whether the RSSI controller starts with the scan.
     */
    public final AtomicBoolean controlScanEnabled = new AtomicBoolean(false);

    /**
     * Flipped by startConfigSearch with compareAndSet, so only the first caller triggers
     * startBleSearch. It gates every config-discovery callback.
     */
    public final AtomicBoolean configScanEnabled = new AtomicBoolean(false);

    /**
     * QC RSSI sessions keyed by temporary id. On deletion, a found session gets
     * reportRssiChange(-1) before it is removed.
     */
    public final Map<String, RssiCalculateInfo> qcSessions = new ConcurrentHashMap<>();

    /**
     * Runs once, when SingletonHolder first creates the instance, so the two listeners below are
     * registered exactly once.
     */
    public BleSearcher() {
        BtStateNotifier.getInstance().addNotifier(state -> {
            // Bluetooth state 1 reports every cached device as lost; the caches themselves are not
            // cleared here.
            if (state == 1) {
                reportAllDevicesLost();
            }
        });

        rssiController.setListener(this::handleDeviceRssiChange);
    }

    /**
     * Sends code 8 for each config device, and a code-0 device message with an empty MAC for each
     * control device. Entries stay in both maps.
     */
    public final void reportAllDevicesLost() {
        for (String bid : configDevices.keySet()) {
            DeviceSearchNotifier.getInstance().notifyBindResult(bid, 8);
        }

        for (String bid : bleDevices.keySet()) {
            UHomeDeviceInfo deviceInfo = bleDevices.get(bid);
            if (deviceInfo == null){
                continue;
            }
            DeviceInfo baseInfo = deviceInfo.getDeviceInfo();
            // Falls back to an empty BLE id when the cached record has no DeviceInfo.
            String bleDevId = baseInfo != null ? baseInfo.getBleInfo().getBleDevId() : "";
            DeviceSearchNotifier.getInstance().notifyDeviceMessageDefault(getBleChannelName(), bid, "", bleDevId, 0);
        }
    }

    @Override
    public boolean containsDevice(String deviceTmpId) {
        return findDeviceByTmpId(deviceTmpId) != null;
    }

    /**
     * Tears down a config device in a fixed order: QC and RSSI tracking are closed first; then,
     * except for reason 13, the entry is dropped, the removal traced, QC auth stopped and
     * listeners told. Reason 10 also tells search listeners, with reason 0. The config listener
     * hears of it only when isManual is true, which removeDevice passes. Example: reason 7 through
     * removeDevice removes the entry, traces remove reason 1, skips sendDeviceDel and calls
     * onDeviceDel with 7.
     */
    public final void handleConfigDeviceDel(String deviceId, int sendStatus, boolean isManual) {
        int sourceSendType = sendStatus;
        UHomeDeviceInfo homeDeviceInfo = findDeviceByTmpId(deviceId);
        if (homeDeviceInfo == null) {
            uSDKLogger.e("Ble search: handleConfigDeviceDel with null device");
            return;
        }

        // RSSI state is cleared for every reason, including 13. A device that stays cached
        // therefore gets a new RSSI record on its next report.
        RssiCalculateInfo sessionRssiChange = qcSessions.get(deviceId);

        if (sessionRssiChange != null) {
            sessionRssiChange.reportRssiChange(-1);
            qcSessions.remove(deviceId);
        }

        rssiController.removeRssi(deviceId);

        RssiInfo rrr = rssiInfos.get(deviceId);
        if (null != rrr) {
            rrr.diRSSIChangeRecorder(0, 0L, true);
            rssiInfos.remove(deviceId);
        }

        // Reason 13 keeps the device cached and unannounced; only its RSSI tracking was reset
        // above.
        if (sourceSendType == 13) {
            return;
        }

        configDevices.remove(deviceId);

        reportDiSearchRemove(homeDeviceInfo, sendStatus);

        // Stops any QC authorization still running for the removed device before listeners are
        // told.
        QCDeviceController qcDeviceController = homeDeviceInfo.getQCDeviceInfo().getQCDeviceController();
        if (qcDeviceController != null) {
            qcDeviceController.stopAuth(true);
        }

        if (sendStatus == 10) {
            sendDeviceDel(getBleChannelName(), homeDeviceInfo, 0);
        }
        // Non-manual deletions end here, as do deletions made while no listener is set.
        if (!isManual || configListener == null) {
            uSDKLogger.e("Ble search: handleConfigDeviceDel with mConfigListener is null");
            return;
        }
        configListener.onDeviceDel(cloneWithChannel(homeDeviceInfo, 1), sendStatus);
    }

    /**
     * Replaces any earlier listener; only one config listener is held at a time.
     */
    public void setListener(DeviceListener2 listener) {
        this.configListener = listener;
    }

    public boolean isConfigScanning() {
        return this.configScanEnabled.get();
    }

    public boolean isControlScanning() {
        return this.controlScanEnabled.get();
    }

    /**
     * Sets the QC search flag read by the configDevices expiry warning. Passing true keeps AP-list
     * devices alive with the longer timing.
     */
    public void stopControlScanFlag(boolean isqcSearch) {
        this.qcSearchEnabled.set(isqcSearch);
    }

    /**
     * Returns the live flag object, so callers can read or change it directly.
     */
    public AtomicBoolean isQcSearchEnabled() {
        return this.qcSearchEnabled;
    }

    /**
     * Tries the map key first, then scans the values for a matching temporary-id field and returns
     * the first match in iteration order. A blank id gives null.
     */
    public UHomeDeviceInfo findDeviceByTmpId(String deviceId) {
        if (StringUtil.isNullOrBlank(deviceId)) {
            return null;
        }
        UHomeDeviceInfo homeDeviceInfo = configDevices.get(deviceId);
        if (homeDeviceInfo != null) {
            return homeDeviceInfo;
        }
        for (UHomeDeviceInfo info : configDevices.values()) {
            if (StringUtil.equals(deviceId, info.getDeviceTmpId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * The same two-step lookup over bleDevices, matching the device-id field.
     */
    public UHomeDeviceInfo findDeviceById(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        UHomeDeviceInfo homeDeviceInfo = bleDevices.get(deviceId);
        if (homeDeviceInfo != null) {
            return homeDeviceInfo;
        }
        for (UHomeDeviceInfo info : bleDevices.values()) {
            if (Objects.equals(deviceId, info.getDeviceId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Uses a suffix match on the configurable devId, so "AB12" finds a device whose devId is
     * "XYZAB12". The first match in iteration order wins, and blank devIds are skipped.
     */
    public UHomeDeviceInfo findDeviceByDevId(String devId) {
        if (StringUtil.isBlank(devId)) {
            return null;
        }
        for (final UHomeDeviceInfo deviceInfo : this.configDevices.values()) {
            final String deviceDevId = deviceInfo.getConfigurableInfo().getDevId();
            if (StringUtil.isNotBlank(deviceDevId) && deviceDevId.endsWith(devId)) {
                return deviceInfo;
            }
        }
        return null;
    }


    /**
     * Always returns a new list. A null type list, or one containing ALL_TYPE, yields every
     * control device. Otherwise null entries and entries with no type are skipped.
     */
    public ArrayList<UHomeDeviceInfo> getDevicesByType(ArrayList<DeviceType> supTypes) {
        ArrayList<UHomeDeviceInfo> devices = new ArrayList<>();
        if (supTypes == null || supTypes.contains(DeviceType.ALL_TYPE)) {
            devices.addAll(bleDevices.values());
            return devices;
        }

        for (UHomeDeviceInfo deviceInfo : bleDevices.values()) {
            if (deviceInfo == null) {
                continue;
            }

            DeviceType deviceType = deviceInfo.getDeviceInfo().getDeviceType();
            if (deviceType == null) {
                continue;
            }

            if (supTypes.contains(deviceType)) {
                devices.add(deviceInfo);
            }
        }
        return devices;
    }

    /**
     * True means hide: addConfigDevice and updateConfigDevice return without storing or notifying.
     * QC devices (no-WiFi config version plus the confirmation or new-flow flag) are hidden until
     * their session-key query is ready. Under the QC RSSI strategy, those not needing auth (1) are
     * also hidden until the controller counts them as QC-discovered. Other devices are hidden
     * under the BLE RSSI strategy while config status is 1 and the controller has not counted them
     * as BLE-discovered.
     */
    public final boolean isDeviceFiltered(UHomeDeviceInfo homeDeviceInfo) {
        ConfigurableDeviceInfo configurableInfo = homeDeviceInfo.getConfigurableInfo();
        QCDeviceInfo qcDeviceInfo = homeDeviceInfo.getQCDeviceInfo();
        if (supportsWithoutWifi(configurableInfo) && (qcDeviceInfo.isConfirmationFlag() || qcDeviceInfo.isQcNewFlow())) {
            boolean discoverThresholdFilter = (StrategyHelper.isUseQCRSSIStrategy() &&
                    configurableInfo.getIsNeedAuth() != 1 &&
                    !rssiController.isQcDiscovered(homeDeviceInfo.getDeviceTmpId()));

            // A device whose session-key query is not ready is hidden even when the RSSI checks
            // pass.
            boolean isAttemptedProductCodeGet = SessionKeyQuery.isReady(homeDeviceInfo);
            discoverThresholdFilter = discoverThresholdFilter || !isAttemptedProductCodeGet;

            if (discoverThresholdFilter) {
                uSDKLogger.d("discoverThresholdFilter<%s> qc check fail:isAttemptedProductCodeGet:" + isAttemptedProductCodeGet,
                        configurableInfo.getDevId() + "-" + configurableInfo.getDeviceTmpId());
            }
            return discoverThresholdFilter;
        } else {
            boolean discoverThresholdFilter = (StrategyHelper.isUseBLERSSIStrategy() &&
                    configurableInfo.getConfigStatus() == 1 &&
                    !rssiController.isBleDiscovered(homeDeviceInfo.getDeviceTmpId()));
            if (discoverThresholdFilter) {
                uSDKLogger.d("discoverThresholdFilter<%s> ble check fail",
                        configurableInfo.getDevId() + "-" + configurableInfo.getDeviceTmpId());
            }
            return discoverThresholdFilter;
        }
    }

    /**
     * Adding the same listener twice is ignored with a warning, so each listener is called once
     * per event.
     */
    public void addSearchListener(ISearchListener listener) {
        synchronized (searchListeners) {
            if (searchListeners.contains(listener)) {
                uSDKLogger.w("Search: add listener repeat!");
                return;
            }
            searchListeners.add(listener);
        }
    }

    public void removeSearchListener(ISearchListener listener) {
        synchronized (searchListeners) {
            searchListeners.remove(listener);
        }
    }

    public AtomicBoolean getUnbindFoundEnabled(){
        return this.unbindFoundEnabled;
    }

    /**
     * Turning detection off also clears the unbind searcher's found devices, passing a null
     * argument.
     */
    public void setUnbindFoundEnabled(boolean enabled){
        uSDKLogger.d("isUnbindConfigurableDevFound <%s>", enabled);
        unbindFoundEnabled.set(enabled);
        if (!enabled) {
            UnbindDeviceSearcher.getInstance().clearUnbindFoundDevices(null);
        }
    }

    @Override
    public void onNewDirectLinkEvent(BleAdvUnboundInfo unbound) {
        if (!configScanEnabled.get()) {
            uSDKLogger.d("Ble search: config scan is not start! ");
            return;
        }
        if (unbound == null) {
            uSDKLogger.e("Ble search: handleDeviceAdvUnBound with null unbound");
            return;
        }
        if (TextUtils.isEmpty(unbound.getName())) {
            uSDKLogger.e("Ble search: handleDeviceAdvUnBound with null devId");
            return;
        }
        ProductInfo productInfo = getProductInfo(unbound.getProtocol());
        if (productInfo == null) {
            uSDKLogger.w("Ble search: findProductCache return null");
            return;
        }
        ConfigDevInfo dto = ConfigDevInfo.fromBleAdvUnboundInfo(unbound);
        dto.setProductCode(productInfo.getProductCode());
        dto.setUplusId(productInfo.getTypeId());
        // Channel 8 is the value resolveRealDevId checks to take the advertised devId as the real
        // id for a device without accessory WiFi.
        dto.setChannel(8);
        dto.setConfigStatus(1);
        dto.setConfigType(ConnectionType.BleADV.code);
        dto.setAllConfigTypes(ConnectionType.BleADV.code);
        // The machine id becomes the device name carried into the cached record.
        dto.setName(unbound.getMachineId());
        // Main and minor types are filled only when the type id parses into a type.
        SDKUtils.DeviceTypeInfo deviceTypeInfo = SDKUtils.parseDeviceTypeAndSpecialId(productInfo.getTypeId());
        if (deviceTypeInfo != null) {
            dto.setTypeMain(deviceTypeInfo.getMainType().getId());
            dto.setTypeMinor(deviceTypeInfo.getMiddleType());
        }
        this.handleConfigDevice(dto);
    }

    @Override
    public void onConfigDeviceFound(ConfigDevInfo dto) {
        if (!configScanEnabled.get()) {
            uSDKLogger.d("config scan is not start! ");
            return;
        }
        if (dto.getDevId() == null) {
            uSDKLogger.e("handleConfigDeviceUpdate with null deviceId");
            return;
        }
        dto.setSearchType(1);
        String woeid = DeviceIdUtils.extractDeviceId(dto.getName());
        dto.setNameDeviceId(woeid);

        String name = dto.getName();
        String wifiMac = dto.getWifiMac();
        String hotSpotName = "";
        int protocolVers = SDKUtils.convert2Int(dto.getProtocolVers());
        // Hotspot naming by protocol version, with name "X" and config version "V": version 1
        // gives "X", and version 2 gives "X-V" (or "X" with no config version). Version 5 gives
        // buildDeviceKey, and any other version leaves the name empty.
        if (protocolVers == 1) {
            // 协议1：直接使用设备名
            hotSpotName = name;
        } else if (protocolVers == 2) {
            // 协议2：有配置版本号时拼接版本号
            if (StringUtil.isNotBlank(dto.getConfigVer())) {
                hotSpotName = name + "-" + dto.getConfigVer();
            } else {
                hotSpotName = name;
            }
        } else if (protocolVers == 5) {
            // 协议5：拼接辨别元素
            hotSpotName = buildDeviceKey(dto);
        }

        // 损坏的模块需要修正热点名
        if (DeviceIdUtils.isBType(dto.getProtoVer())) {
            String oldHotSpotName = hotSpotName;
            // For B-type protocol versions a suffix is appended to the derived name, even when
            // that name is empty.
            hotSpotName = DeviceIdUtils.appendSuffix(oldHotSpotName);
            uSDKLogger.d("Ble search: isDamagedSensorModule so change ssid %s to %s", oldHotSpotName, hotSpotName);
        }

        dto.setHotSpotName(hotSpotName);
        // The raw WiFi MAC read earlier is stored back in corrected BSSID form.
        dto.setWifiMac(NetUtil.correctBSSID(wifiMac));

        //连接方式
        if (dto.getAccessoryWifi() == 0) {
            // Without accessory WiFi, PureBLE becomes both the chosen and the allowed config type.
            dto.setConfigType(ConnectionType.PureBLE.code);
            dto.setAllConfigTypes(ConnectionType.PureBLE.code);
        } else {//高端机
            // The chosen type follows the locally set config mode, and allowed types are resolved
            // from the config version with SoftAP_BLE as the default. Batch binding is on when the
            // function code parsed from the config version exceeds 7 and needAuth is not 1. For
            // example, code 8 with needAuth 0 gives true, and code 7 gives false.
            dto.setConfigType(getConfigMode());
            //绑定方式
            dto.setAllConfigTypes(DeviceIdUtils.resolveApType(dto.getConfigVer(), ConfigBindingMode.SoftAP_BLE.getCode()));
            //是否已支持批量绑定
            dto.setBatchBindSupport(DeviceIdUtils.parseFunctionCode(dto.getConfigVer())>7 && dto.getNeedAuth() != 1);
        }

        // Both branches end in handleConfigDevice. Status 3 reasserts PureBLE types for devices
        // without accessory WiFi, while other statuses log the report first.
        if (dto.getConfigStatus() == 3) {
            if (dto.getAccessoryWifi() == 0) {
                dto.setAllConfigTypes(ConnectionType.PureBLE.code);
            }
            this.handleConfigDevice(dto);
        } else {
            uSDKLogger.d("Ble search: devId = %s, dto = %s", dto.getDevId(), dto);
            this.handleConfigDevice(dto);
        }
    }

    @Override
    public void handleConfigDevice(ConfigDevInfo dto) {
        // The base class sees the report before any local processing.
        super.handleConfigDevice(dto);

        String machineID = dto.getWifiMac(); // 高端机使用wifiMac作为machineID, 报文机使用machineID字段
        String deviceId;
        if (dto.getAccessoryWifi() == 1) { //高端机
            deviceId = buildDeviceTmpId(dto.getWifiMac(), dto.getBleDevId());
        } else {
            deviceId = buildDeviceTmpId(null, dto.getBleDevId());
            machineID = dto.getMachineID();
        }

        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("illegal device %s", dto);
            return;
        }

        String bleDevId = dto.getBleDevId();
        // Links the BLE id, temporary id and machine id. The entity's MAC and device id are used
        // below when the record is created.
        BLEKeyEntity bleKeyEntity = BLEKeyEntity.refresh(bleDevId, "", deviceId, machineID);

        // report for device search
        RssiInfo rssiInfo = rssiInfos.get(deviceId);
        // The first sighting creates the RSSI record with devId, auth need and config version;
        // later sightings only append a timestamped sample.
        if (rssiInfo == null) {
            rssiInfo = new RssiInfo();
            rssiInfo.setDevId(dto.getDevId());
            rssiInfo.setIsNeedAuth(dto.getNeedAuth());
            rssiInfo.setCfgVer(dto.getConfigVer());
            rssiInfo.diRSSIChangeRecorder(dto.getRssi(), System.currentTimeMillis(), false);

            rssiInfos.put(deviceId, rssiInfo);
        } else {
            rssiInfo.diRSSIChangeRecorder(dto.getRssi(), System.currentTimeMillis(), false);
        }

        // Every report also feeds the controller, whose discovery state isDeviceFiltered consults
        // and whose callbacks reach handleDeviceRssiChange.
        rssiController.addRssi(deviceId, dto.getRssi());

        UHomeDeviceInfo cachedConfigDeviceInfo = configDevices.get(deviceId);
        if (cachedConfigDeviceInfo == null) {
            // New device: the real devId, possibly empty, comes from resolveRealDevId, and
            // newIfAbsent may hand back an existing record for this temporary id.
            String odlSecurityVersion = resolveRealDevId(dto, bleKeyEntity);//真正的devid
            UHomeDeviceInfo newDeviceInfo = deviceManager.newIfAbsent(deviceId/*临时deviceid*/, odlSecurityVersion, bleKeyEntity.getMac());
            ConfigurableDeviceInfo newDeviceConfigurationInfo = newDeviceInfo.getConfigurableInfo();

            String newDeviceId = newDeviceInfo.getDeviceId();
            // When the key entity has no device id yet but the manager's record does, the entity
            // is refreshed again. Later lookups by BLE id then carry it.
            if (TextUtils.isEmpty(bleKeyEntity.getDeviceId()) && !TextUtils.isEmpty(newDeviceId)) {
                BLEKeyEntity.refresh(bleDevId, newDeviceId, deviceId, machineID);
            }

            newDeviceConfigurationInfo.setDevId(dto.getDevId());
            newDeviceConfigurationInfo.setMachineID(dto.getMachineID());
            newDeviceConfigurationInfo.setBleDevId(dto.getBleDevId());
            newDeviceConfigurationInfo.setName(dto.getName());

            // A non-blank uplusId sets both the configurable info and the type id. Otherwise main
            // and minor types come from the report.
            String uplusId = dto.getUplusId();
            if (StringUtil.isNotBlank(uplusId)) {
                newDeviceConfigurationInfo.setUplusId(uplusId);
                newDeviceInfo.setTypeId(uplusId);
            } else {
                newDeviceConfigurationInfo.setTypeMain(DeviceType.getInstance(dto.getTypeMain()));
                newDeviceConfigurationInfo.setTypeMinor(dto.getTypeMinor());
            }

            newDeviceConfigurationInfo.setConfigTypeCode(dto.getConfigType());
            newDeviceConfigurationInfo.setConfigStatus(dto.getConfigStatus());
            newDeviceConfigurationInfo.setProtocolVers(dto.getProtocolVers());
            newDeviceConfigurationInfo.setRssi(dto.getRssi());
            newDeviceConfigurationInfo.setSearchChannel(dto.getSearchType());
            newDeviceConfigurationInfo.setSecurityVersion(dto.getSecurityVersion());
            newDeviceConfigurationInfo.setHotSpotName(dto.getHotSpotName());
            newDeviceConfigurationInfo.setWifiMac(dto.getWifiMac());

            newDeviceConfigurationInfo.setBatchBindSupport(dto.isBatchBindSupport());
            newDeviceConfigurationInfo.setDataFormat(dto.getAlias());
            newDeviceConfigurationInfo.setSelfBound(true);
            newDeviceConfigurationInfo.setUpdateTime(System.currentTimeMillis());
            // Only fat-scale channels copy company id and channel and emit the BLE advertisement
            // model trace.
            if (DeviceChannel.isBleFatScale(dto.getChannel())) {
                newDeviceConfigurationInfo.setCompanyId(dto.getCompanyId());
                newDeviceConfigurationInfo.setChannel(dto.getChannel());
                reportBleAdvModel(newDeviceInfo);
            }

            newDeviceConfigurationInfo.setAllConfigTypes(dto.getAllConfigTypes());
            newDeviceConfigurationInfo.setProtoVer(dto.getProtoVer());
            newDeviceConfigurationInfo.setConfigVer(dto.getConfigVer());
            newDeviceConfigurationInfo.setKeyVer(dto.getKeyVer());
            newDeviceConfigurationInfo.setHwPlatform(dto.getHwPlatform());
            newDeviceConfigurationInfo.setHwVer(dto.getHwVer());
            newDeviceConfigurationInfo.setSwShortID(dto.getSwShortID());
            newDeviceConfigurationInfo.setModelShortID(dto.getModelShortID());
            newDeviceConfigurationInfo.setAppTypeName(dto.getAppTypeName());
            newDeviceConfigurationInfo.setIsOneKeyConnect(dto.getOneKeyConnect());
            newDeviceConfigurationInfo.setIsNeedAuth(dto.getNeedAuth());
            newDeviceConfigurationInfo.setProtocol(dto.getProtocol());
            newDeviceConfigurationInfo.setConfigurable(dto.getState());
            // Product code precedence: the report's code comes first, then any code already on the
            // record, then the code DeviceScanner2 holds for this temporary id.
            if (TextUtils.isEmpty(dto.getProductCode())) {
                if (TextUtils.isEmpty(newDeviceConfigurationInfo.getProductCode())) {
                    String discoverProductCode = DeviceScanner2.getInstance().getDeviceField(deviceId);
                    newDeviceConfigurationInfo.setProductCode(discoverProductCode);
                }
            } else {
                newDeviceConfigurationInfo.setProductCode(dto.getProductCode());
            }
            DevicePowerInfo devicePowerInfo = DeviceScanner2.getInstance().getPowerInfo(deviceId);
            if (devicePowerInfo != null) {
                newDeviceConfigurationInfo.setDevicePowerInfo(devicePowerInfo);
            }
            // 设置是否支持DN配网
            newDeviceConfigurationInfo.setSuppDNConfig(dto.isAutoConnect());
            newDeviceConfigurationInfo.setSuppGetAPList(dto.isSuppGetAPList());
            newDeviceConfigurationInfo.setLanC(dto.getLanC());

            // QC state is reset for a new device: auth is cleaned and the session key marked
            // invalid, before applyQcInfo tries to fill it from the session-key query.
            QCDeviceInfo qcDeviceInfo = newDeviceInfo.getQCDeviceInfo();
            QCDeviceController qcDeviceController = qcDeviceInfo.getQCDeviceController();
            if (qcDeviceController != null) {
                qcDeviceController.cleanAuth();
            }
            qcDeviceInfo.setInvalidSessionKey(true);

            applyQcInfo(newDeviceInfo);

            // The boolean results of applyQcInfo and updateBindStatus are not used on this path,
            // because a new device is announced whenever it passes the filter.
            updateBindStatus(newDeviceInfo);

            //最近一次已发现的新的设备计算rssiavg
            rssiController.calculateAvgRssi(deviceId);
            addConfigDevice(deviceId, newDeviceInfo);
        } else {

            // Existing device: change collects the boolean results of setters that report a
            // difference. Fields set without folding in a result, such as security version, RSSI,
            // protocol version and machine id, never trigger a listener update on their own.
            ConfigurableDeviceInfo configurableInfo = cachedConfigDeviceInfo.getConfigurableInfo();
            configurableInfo.setSecurityVersion(dto.getSecurityVersion());
            boolean change = false;
            configurableInfo.setSearchChannel(dto.getSearchType());

            change = configurableInfo.setBleDevId(dto.getBleDevId()) || change;

            change = configurableInfo.setName(dto.getName()) || change;

            String uplusId = dto.getUplusId();
            if (StringUtil.isNotBlank(uplusId)) {
                change = configurableInfo.setUplusId(uplusId) || change;
                cachedConfigDeviceInfo.setTypeId(uplusId);
            } else {
                change = configurableInfo.setTypeMain(DeviceType.getInstance(dto.getTypeMain())) || change;
                change = configurableInfo.setTypeMinor(dto.getTypeMinor()) || change;
            }

            if (TextUtils.isEmpty(dto.getProductCode())) {
                if (TextUtils.isEmpty(configurableInfo.getProductCode())) {
                    String discoverProductCode = DeviceScanner2.getInstance().getDeviceField(deviceId);
                    change = configurableInfo.setProductCode(discoverProductCode) || change;
                }
            } else {
                change = configurableInfo.setProductCode(dto.getProductCode()) || change;
            }
            DevicePowerInfo devicePowerInfo = DeviceScanner2.getInstance().getPowerInfo(deviceId);
            if (devicePowerInfo != null) {
                change = configurableInfo.setDevicePowerInfo(devicePowerInfo) || change;
            }
            change = configurableInfo.setConfigTypeCode(dto.getConfigType()) || change;
            change = configurableInfo.setConfigStatus(dto.getConfigStatus()) || change;

            change = configurableInfo.setAllConfigTypes(dto.getAllConfigTypes()) || change;
            change = configurableInfo.setLanC(dto.getLanC()) || change;

            configurableInfo.setSelfBound(true);
            configurableInfo.setUpdateTime(System.currentTimeMillis());
            configurableInfo.setRssi(dto.getRssi());
            configurableInfo.setProtocolVers(dto.getProtocolVers());
            configurableInfo.setMachineID(dto.getMachineID());

            configurableInfo.setIsOneKeyConnect(dto.getOneKeyConnect());
            change = configurableInfo.setIsNeedAuth(dto.getNeedAuth()) || change;
            configurableInfo.setProtocol(dto.getProtocol());
            configurableInfo.setConfigurable(dto.getState());

            change = configurableInfo.setBatchBindSupport(dto.isBatchBindSupport()) || change;
            if (DeviceChannel.isBleFatScale(dto.getChannel())) {
                configurableInfo.setCompanyId(dto.getCompanyId());
                configurableInfo.setChannel(dto.getChannel());
            }

            // A running QC controller receives each new RSSI reading.
            QCDeviceController qcDeviceController = cachedConfigDeviceInfo.getQCDeviceInfo().getQCDeviceController();
            if (qcDeviceController != null) {
                qcDeviceController.refreshRssi(dto.getRssi());
            }

            // 设置是否支持DN配网
            configurableInfo.setSuppDNConfig(dto.isAutoConnect());
            configurableInfo.setSuppGetAPList(dto.isSuppGetAPList());

            // applyQcInfo counts as a change when it returns true, which includes a device needing
            // no auth (0) whose session key is still missing.
            change = applyQcInfo(cachedConfigDeviceInfo) || change;

            change = updateBindStatus(cachedConfigDeviceInfo) || change;

            // The config version is stored after the change checks and never affects them.
            cachedConfigDeviceInfo.getConfigurableInfo().setConfigVer(dto.getConfigVer());
            // Passing true renews the entry's lifetime in configDevices even when nothing changed.
            updateConfigDevice(deviceId, cachedConfigDeviceInfo, change, true);
        }
    }

    /**
     * Concatenates the name, a dash, then protocol, config, key, hardware-platform and hardware
     * versions with no separators. A dash and the model short id follow when one is present.
     * Example: name N, versions 1, 2, 3, 4, 5 and model M give N-12345-M.
     */
    public final String buildDeviceKey(ConfigDevInfo dto) {
        StringBuilder builder = new StringBuilder(dto.getName());
        builder.append('-').append(dto.getProtoVer())
                .append(dto.getConfigVer())
                .append(dto.getKeyVer())
                .append(dto.getHwPlatform())
                .append(dto.getHwVer());
        if (StringUtil.isNotBlank(dto.getModelShortID())) {
            builder.append('-').append(dto.getModelShortID());
        }
        return builder.toString();
    }


    /**
     * A filtered device is not cached at all, so its next report takes the new-device path again.
     * The entry is stored before the listener check, so the device is tracked even when no
     * listener is set.
     */
    public final void addConfigDevice(String deviceId, UHomeDeviceInfo newDeviceInfo) {
        // filter device
        if (isDeviceFiltered(newDeviceInfo)) {
            return;
        }
        configDevices.put(deviceId, newDeviceInfo, 15_500L, 500L);
        if (configListener == null) {
            uSDKLogger.w("SEARCH", "BLE", "mConfigListener is null, so give up %s add", deviceId);
            return;
        }
        uSDKLogger.d("SEARCH", "BLE", "mConfigListener not null, callback %s", newDeviceInfo);
        configListener.onDeviceAdd(cloneWithChannel(newDeviceInfo, 1));
    }

    /**
     * The filter runs before the lifetime refresh, so a device that becomes filtered stops being
     * renewed here. handleDeviceRssiChange passes false for isContainsInDeviceMap to notify
     * without renewing.
     */
    public final void updateConfigDevice(String deviceId, UHomeDeviceInfo deviceInfo, boolean hasChange, boolean isContainsInDeviceMap) {
        // filter device
        if (isDeviceFiltered(deviceInfo)) {
            return;
        }
        if(isContainsInDeviceMap) {
            configDevices.put(deviceId, deviceInfo, 15_500L, 500L);//refresh lifetime
        }

        if (configListener == null) {
            uSDKLogger.w("SEARCH", "BLE", "mConfigListener is null, so give up %s update", deviceId);
            return;
        }
        if (!hasChange) {
            uSDKLogger.d("SEARCH", "BLE", "change = false, so give up %s update", deviceId);
            return;
        }
        uSDKLogger.d("SEARCH", "BLE", "change = true, callback %s %s update", deviceId, deviceInfo);
        configListener.onDeviceUpdate(cloneWithChannel(deviceInfo, 1));
    }

    /**
     * Records a bind-phase trace node with the device id, SDK version, app id and token. With no
     * trace available, it logs and returns.
     */
    public final void reportBleAdvModel(UHomeDeviceInfo homeDeviceInfo) {
        Trace diTrace = Trace.createDITrace();
        if (diTrace == null) {
            uSDKLogger.w("rptBleAdvDI:diTrace is empty,so return");
            return;
        }
        DITraceNode diTraceNode = new DITraceNode("bind", "reportBLEAdvModel", homeDeviceInfo.getDeviceId(), "0", VersionManager.getInstance().getSDKVersion());
        diTraceNode.add("sys", TraceNodeSystem.USDK.name());
        diTraceNode.add("aId", SDKRuntime.getInstance().getAppId());
        diTraceNode.add("tk", SDKRuntime.getInstance().getToken());
        diTrace.addDITraceNode(diTraceNode);
    }

    /**
     * Forwards an unbound control device to UnbindDeviceSearcher as an UPDATE, whatever the
     * incoming change type. It does nothing when unbind detection or config scan is off, the
     * channel is not ble, the info is missing, the change is a DELETE, or the device is bound.
     */
    public final void notifyUnbindDeviceFound(String channelName, ChangeType changeType, UHomeDeviceInfo homeDeviceInfo) {
        if (!unbindFoundEnabled.get()) {
            uSDKLogger.d("notifyUnbindDeviceFound isUnbindConfigurableDevFound disable!");
            return;
        }
        if(!configScanEnabled.get()){
            uSDKLogger.d("ble config search disable!");
            return;
        }
        if (!getBleChannelName().equalsIgnoreCase(channelName)) {
            uSDKLogger.d("notifyUnbindDeviceFound is not ble!");
            return;
        }
        if (homeDeviceInfo == null) {
            uSDKLogger.d("notifyUnbindDeviceFound but homeDeviceInfo is null!!!");
            return;
        }
        DeviceInfo deviceInfo = homeDeviceInfo.getDeviceInfo();
        if (deviceInfo == null){
            uSDKLogger.d("notifyUnbindDeviceFound device info is null!");
            return;
        }
        if (changeType == ChangeType.DELETE) {
            uSDKLogger.d("notifyUnbindDeviceFound witch delete so return %s", homeDeviceInfo);
            return;
        }
        uSDKLogger.d("notifyUnbindDeviceFound changeType<%s> <%s> isBound<%s>", changeType, homeDeviceInfo, deviceInfo.isBound());
        if (!deviceInfo.isBound()) {
            // Signal-change events come from the RSSI controller's own callback, so their RSSI is
            // not fed back into it.
            if(changeType != ChangeType.BLE_SIGNAL_CHANGE && changeType != ChangeType.QC_SIGNAL_CHANGE){
                handleUnbindRssi(homeDeviceInfo);
            }
            UnbindDeviceSearcher.getInstance().handleDeviceFound(homeDeviceInfo, ChangeType.UPDATE);
        }
    }

    /**
     * Removes the device from UnbindDeviceSearcher. It does nothing for null input or when unbind
     * detection is off.
     */
    public final void publishUnbindDevice(UHomeDeviceInfo homeDeviceInfo) {
        if (homeDeviceInfo == null) {
            uSDKLogger.d("notifyUnbindDeviceFound but homeDeviceInfo is null!!!");
            return;
        }
        if (!unbindFoundEnabled.get()) {
            uSDKLogger.d("notifyUnbindDeviceFound isUnbindConfigurableDevFound disable!");
            return;
        }
        UnbindDeviceSearcher.getInstance().removeDevice(homeDeviceInfo);
    }

    /**
     * Records RSSI for an unbound device, keyed by device id rather than temporary id, creating
     * the history on first sight. The same reading goes to the controller. Null parts, an empty id
     * or a bound device end it without recording.
     */
    public final void handleUnbindRssi(UHomeDeviceInfo configInfo){
        if (configInfo == null){
            uSDKLogger.d("handleUnbindConfigDeviceRssi error with null");
            return;
        }

        String deviceId = configInfo.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.d("handleUnbindConfigDeviceRssi error with null device id");
            return;
        }

        ConfigurableDeviceInfo configurationInfo = configInfo.getConfigurableInfo();
        if (configurationInfo == null){
            uSDKLogger.d("handleUnbindConfigDeviceRssi error with null configurableInfo");
            return;
        }

        DeviceInfo deviceInfo = configInfo.getDeviceInfo();
        if (deviceInfo == null){
            uSDKLogger.d("handleUnbindConfigDeviceRssi error with null deviceInfo");
            return;
        }
        if (deviceInfo.isBound()){
            return;
        }

        RssiInfo rssiInfo = rssiInfos.get(configInfo.getDeviceId());
        if (rssiInfo == null) {
            rssiInfo = new RssiInfo();
            rssiInfo.setDevId(deviceId);
            rssiInfo.setIsNeedAuth(configurationInfo.getIsNeedAuth());
            rssiInfo.setCfgVer(configurationInfo.getConfigVer());
            rssiInfo.diRSSIChangeRecorder(configurationInfo.getRssi(), System.currentTimeMillis(), false);

            rssiInfos.put(deviceId, rssiInfo);
        } else {
            rssiInfo.diRSSIChangeRecorder(configurationInfo.getRssi(), System.currentTimeMillis(), false);
        }

        uSDKLogger.d("handleUnbindConfigDeviceRssi addRssi to controller %s", configInfo);

        rssiController.addRssi(deviceId, configInfo.getConfigurableInfo().getRssi());
    }

    /**
     * 支持配置无需WIFI
     */
    public static boolean supportsWithoutWifi(ConfigurableDeviceInfo configurableDeviceInfo) {
        // Decided only by the config version string.
        return DeviceIdUtils.supportsWithoutWifi(configurableDeviceInfo.getConfigVer());
    }

    // product code or session key still needs to be fetched
    public static boolean needsQcInfoRefresh(UHomeDeviceInfo homeDeviceInfo) {
        // Since && binds tighter than ||, this is true when the config version supports no-WiFi
        // setup and either the product code is marked invalid or the session key is invalid while
        // a product code is present. Example: an invalid session key with a blank product code
        // gives false.
        ConfigurableDeviceInfo configurableInfo = homeDeviceInfo.getConfigurableInfo();
        QCDeviceInfo qcDeviceInfo = homeDeviceInfo.getQCDeviceInfo();
        return supportsWithoutWifi(configurableInfo) && (configurableInfo.isInvalidProductCode()
                || qcDeviceInfo.isInvalidSessionKey() && StringUtil.isNotBlank(configurableInfo.getProductCode()));
    }

    /**
     * Picks the real devId for a new device. Without accessory WiFi (0), the advertised devId is
     * used when config status is 3, channel is 8, security is cert0, protocol 4 uses psk0, or the
     * product code equals BLE_PRODUCT_CODE; otherwise the result is empty. For other devices, or a
     * null report, the key entity's device id is used, or empty when blank.
     */
    public final String resolveRealDevId(ConfigDevInfo dto, BLEKeyEntity bleKeyEntity) {
        if (dto != null && dto.getAccessoryWifi() == 0) {
            String deviceId = "";
            if (dto.getConfigStatus() == 3) {
                return dto.getDevId();
            }
            // Each rule below assigns the same devId, so any single match is enough.
            if (dto.getChannel() == 8) {
                deviceId = dto.getDevId();
            }
            if (dto.getAccessoryWifi() == 0) {
                if (StringUtil.equals(dto.getSecurityVersion(), "cert0")) {
                    deviceId = dto.getDevId();
                } else if (StringUtil.equals(dto.getProtoVer(), "4")
                        && StringUtil.equals(dto.getSecurityVersion(), "psk0")) {
                    deviceId = dto.getDevId();
                } else if (StringUtil.equals(BLE_PRODUCT_CODE, dto.getProductCode())) {
                    deviceId = dto.getDevId();
                }
            }
            return deviceId;
        } else {
            String deviceId = bleKeyEntity.getDeviceId();
            if (StringUtil.isNotBlank(deviceId)) {
                return deviceId;
            }
            return "";
        }
    }

    @Override
    public void onBleEvent(DeviceBleEvent event) {
        final List<ISearchListener> searchListeners;
        synchronized (this.searchListeners) {
            searchListeners = new ArrayList<>(this.searchListeners);
        }
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceBleEvent(event);
        }
    }

    @Override
    public void onControlDeviceDelete(String channelName, String deviceId,
                                      String mac, String bleDevId, int reason, final String deviceMac) {
        if (!getBleChannelName().equals(channelName)) {
            return;
        }

        String curreentMac = "";
        String cureentId;
        if (!TextUtils.isEmpty(bleDevId)) {
            // The MAC is passed as the machine id. The entity's temporary id is kept to clear the
            // QC session and to stamp on the removed DeviceInfo.
            BLEKeyEntity bleKeyEntity = BLEKeyEntity.refresh(bleDevId, "", "", mac);
            uSDKLogger.d("handleControlDeviceDel bleKeyEntity<%s>", bleKeyEntity);

            cureentId = bleKeyEntity.getDeviceId();
            curreentMac = bleKeyEntity.getDeviceTmpId();
        } else {
            cureentId = deviceId;
        }

        String targetId;
        if (!TextUtils.isEmpty(cureentId)) {
            targetId = cureentId;
        } else {
            targetId = deviceId;
        }

        if (TextUtils.isEmpty(targetId)) {
            uSDKLogger.d("handleControlDeviceDel with null deviceId:%s %s %s", deviceId, cureentId, targetId);
            return;
        }
        // Cleared before the reason check, so even reason 50014 loses the controller's samples.
        rssiController.removeRssi(targetId);

        UHomeDeviceInfo homeDeviceInfo = bleDevices.get(targetId);
        if (homeDeviceInfo != null) {
            DeviceInfo deviceInfo = homeDeviceInfo.getDeviceInfo();

            // Reason 50014 only drops the filter entry; the device stays cached and listeners hear
            // nothing.
            if (50014 == reason) {
                deviceFilter.remove(deviceInfo);
                return;
            }

            RssiCalculateInfo sessionRssiChange = qcSessions.get(curreentMac);
            if (sessionRssiChange != null) {
                sessionRssiChange.reportRssiChange(-1);
                qcSessions.remove(curreentMac);
            }

            // The RSSI record is looked up by the passed deviceId, while the cache entry is looked
            // up by targetId.
            RssiInfo rrr = rssiInfos.get(deviceId);
            if (null != rrr) {
                rrr.diRSSIChangeRecorder(0, 0L, true);
                rssiInfos.remove(deviceId);
            }

            QCDeviceController qcDeviceController = homeDeviceInfo.getQCDeviceInfo().getQCDeviceController();
            if (qcDeviceController != null) {
                qcDeviceController.stopAuth(true);
            }
            // The removed DeviceInfo carries the temporary id to listeners; it is empty when no
            // BLE id was given.
            deviceInfo.setDeviceTmpId(curreentMac);
            uSDKLogger.d("handleControlDeviceDel<%s> homeDeviceInfo<%s>", targetId, bleDevices.remove(targetId));
            sendDeviceDel(channelName, homeDeviceInfo, reason);
            publishUnbindDevice(homeDeviceInfo);
        } else if (reason == 6) {
            homeDeviceInfo = deviceManager.getInfoByKey(targetId);
            if (homeDeviceInfo == null) {
                return;
            }
            uSDKLogger.d("handleControlDeviceDel reason = %d,configInfo = %s", reason, homeDeviceInfo.getConfigurableInfo());
            sendDeviceDel(channelName, homeDeviceInfo, reason);
            publishUnbindDevice(homeDeviceInfo);
        }
    }

    @Override
    public void onDeviceInfoUpdate(String channelName, String cmdDeviceId, UHomeDeviceInfo deviceInfo) {
        if (!controlScanEnabled.get()) {
            uSDKLogger.d("control scan is not start!");
            return;
        }
        if (!getBleChannelName().equals(channelName)) {
            return;
        }
        if (deviceInfo == null) {
            uSDKLogger.e("deviceInfo is error, null");
            return;
        }

        String deviceId = deviceInfo.getDeviceId();

        if (TextUtils.isEmpty(deviceId)) {
            uSDKLogger.e("deviceInfo is error,%s", deviceInfo);
            return;
        }

        String deviceBleDevId = deviceInfo.getDeviceInfo().getBleInfo().getBleDevId();
        if(TextUtils.isEmpty(deviceBleDevId)) {
            uSDKLogger.i("bleDevId is null so return " + deviceInfo);
            return;
        }

        BLEKeyEntity bleKeyEntity = BLEKeyEntity.refresh(deviceBleDevId, deviceId, "", deviceInfo.getMac());
        uSDKLogger.d("handleControlDeviceUpdate bleKeyEntity<%s>", bleKeyEntity);

        UHomeDeviceInfo cachedControlDeviceInfo = bleDevices.get(deviceId);
        // cache control device
        if (cachedControlDeviceInfo == null) {

            // A new device prefers the manager's record for the entity's temporary id, falling
            // back to the passed object.
            if(!TextUtils.isEmpty(bleKeyEntity.getDeviceTmpId())){
                cachedControlDeviceInfo = deviceManager.newIfAbsent(
                        bleKeyEntity.getDeviceTmpId(),
                        bleKeyEntity.getDeviceId(),
                        bleKeyEntity.getMac());
            }

            if(cachedControlDeviceInfo == null){
                cachedControlDeviceInfo = deviceInfo;
            }

            cachedControlDeviceInfo.getDeviceInfo().setUpdateTime(System.currentTimeMillis());
            bleDevices.put(deviceId, cachedControlDeviceInfo, 15_500L, 500L);
            // The matching config-state entry is removed with reason 10. If it exists, config and
            // search listeners see it leave before the control add is sent.
            removeDevice(cachedControlDeviceInfo.getDeviceTmpId(), 10);

            // This QC reset acts on the passed object's QC info.
            QCDeviceInfo qcDeviceInfo = deviceInfo.getQCDeviceInfo();
            QCDeviceController qcDeviceController = qcDeviceInfo.getQCDeviceController();
            if (qcDeviceController != null) {
                qcDeviceController.cleanAuth();
            }
            qcDeviceInfo.setInvalidSessionKey(true);
            rssiController.calculateAvgRssi(deviceId);

            sendControlDeviceAdd(channelName, cachedControlDeviceInfo);

            // notify unbind
            notifyUnbindDeviceFound(channelName, ChangeType.ADD, cachedControlDeviceInfo);

        } else {
            // Known device: lifetime and update time are renewed first, so even filtered updates
            // keep it alive.
            bleDevices.put(deviceId, cachedControlDeviceInfo, 15_500L, 500L);
            DeviceInfo cachedDeviceInfo = cachedControlDeviceInfo.getDeviceInfo();
            cachedDeviceInfo.setUpdateTime(System.currentTimeMillis());
            notifyUnbindDeviceFound(channelName, ChangeType.UPDATE, cachedControlDeviceInfo);

            // do filter after notify
            if (deviceFilter.isFiltered(cachedDeviceInfo)) {
                uSDKLogger.d("handle control dev update filter %s", cachedDeviceInfo);
                return;
            }
            // An unfiltered device is added to the filter before the update is sent; sendDeviceDel
            // and stopControlScan remove entries again.
            deviceFilter.add(cachedDeviceInfo);
            this.sendDeviceUpdate(channelName, cachedControlDeviceInfo);
        }
    }

    @Override
    public void onControlStateChange(String deviceId, DeviceControlState state) {
        if (deviceId == null) {
            uSDKLogger.d("illegal deviceId is null");
            return;
        }

        UHomeDeviceInfo device = configDevices.get(deviceId);
        if (configListener != null && device != null) {

            boolean supWithoutWifi = DeviceIdUtils.supportsWithoutWifi(device.getConfigurableInfo().getConfigVer());
            if (!supWithoutWifi) {
                return;
            }

            QCDeviceInfo qcDeviceInfo = device.getQCDeviceInfo();
            DITraceFactory.getSingleInstance().diControlState(Trace.createDITrace(), device.getValidDevIdOrMac(), "scan_dev", state.name(), qcDeviceInfo.getControlState().name(), 1);
            qcDeviceInfo.setControlState(state);
            configDevices.put(deviceId, device, 15_500L, 500L);
            uSDKLogger.d("SEARCH", "BLE", "mConfigListener and device not null, callback %s update", deviceId);
            configListener.onDeviceUpdate(cloneWithChannel(device, 1));
        } else {
            uSDKLogger.w("SEARCH", "BLE", "mConfigListener or device is null, so give up %s update", deviceId);
        }
    }

    /**
     * Snapshot-then-call: listeners run outside the lock and receive only the inner DeviceInfo.
     */
    public final void sendControlDeviceAdd(String channelName, UHomeDeviceInfo uhomeDeviceInfo) {
        final List<ISearchListener> searchListeners;
        synchronized (this.searchListeners) {
            searchListeners = new ArrayList<>(this.searchListeners);
        }
        uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceAdd deviceInfo =  " + uhomeDeviceInfo);
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceAdd(channelName, uhomeDeviceInfo.getDeviceInfo());
        }
    }

    /**
     * The same snapshot dispatch as sendControlDeviceAdd, for updates.
     */
    public final void sendDeviceUpdate(String channelName, UHomeDeviceInfo uhomeDeviceInfo) {
        final List<ISearchListener> searchListeners;
        synchronized (this.searchListeners) {
            searchListeners = new ArrayList<>(this.searchListeners);
        }

        uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceUpdate deviceInfo =  " + uhomeDeviceInfo);
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceUpdate(channelName, uhomeDeviceInfo.getDeviceInfo());
        }
    }

    /**
     * Besides notifying, this drops the device from deviceFilter, so the filter holds no entry for
     * a deleted device.
     */
    public final void sendDeviceDel(String channelName, UHomeDeviceInfo uhomeDeviceInfo, int reason) {
        final List<ISearchListener> searchListeners;
        synchronized (this.searchListeners) {
            searchListeners = new ArrayList<>(this.searchListeners);
        }

        DeviceInfo deviceInfo = uhomeDeviceInfo.getDeviceInfo();
        deviceFilter.remove(deviceInfo/*更新过滤缓存*/);

        uSDKLogger.d("SEARCH", "BLE", "sendControlDeviceDel deviceInfo = " + uhomeDeviceInfo);
        for (ISearchListener listener : searchListeners) {
            listener.onDeviceDel(channelName, deviceInfo, reason);
        }
    }

    @Override
    public void onConfigDeviceDelete(String deviceId, int reason) {
        if (deviceId == null) {
            uSDKLogger.e("Ble search: handleConfigDeviceDel with null deviceId");
            return;
        }
        if (reason == 12) {
            handleConfigDeviceDel(deviceId, reason, false);
            return;
        }
        if (reason == 7) {
            uSDKAsyncTask.execute(() -> {
                DeviceSearchNotifier.getInstance().dispatch(() -> removeDevice(deviceId, reason));
            }, 5L, TimeUnit.MILLISECONDS);
        } else {
            removeDevice(deviceId, reason);
        }
    }

    public final String getBleChannelName() {
        return "ble";
    }


    /**
     * Only the caller that flips the flag from false to true starts the BLE search; a repeat call
     * succeeds at once and restarts the RSSI controller. Either way, all cached config devices are
     * replayed to the listener.
     */
    public void startConfigSearch(final ResultCallback<Void> callback) {
        if (configScanEnabled.compareAndSet(false, true)) {
            startBleSearch(callback);
        } else {
            CallbackCaller.onSuccess(callback, null);
            rssiController.start();
        }
        notifyConfigDevicesAdded();
    }

    /**
     * The native scanner is stopped only when it is running and control scan is off. The RSSI
     * controller stops regardless, and the callback always succeeds.
     */
    public void stopConfigScan(ICallback<Void> callback) {
        configScanEnabled.set(false);
        // 控制态没有开始的时候才结束探测
        if (strategy.getLanSearchRunning() && !controlScanEnabled.get()) {
            restartNativeSearch();
        }
        rssiController.stop();
        CallbackCaller.success(callback, null);
    }

    //notify logic
    public final void notifyConfigDevicesAdded() {
        // Replays each cached config device as an add. For devices allowing both SoftAp and BLE
        // (both bits set in allConfigTypes), the chosen type is reset to the current config mode
        // before sending.
        if (configListener == null)
            return;
        for (Map.Entry<String, UHomeDeviceInfo> next : configDevices.entrySet()) {
            UHomeDeviceInfo deviceInfo = next.getValue();
            if (deviceInfo == null) {
                continue;
            }
            ConfigurableDeviceInfo configurationInfo = deviceInfo.getConfigurableInfo();
            int allConfigTypes = configurationInfo.getAllConfigTypes();
            if ((ConnectionType.SoftAp.code & allConfigTypes) != 0 && // SoftAP+BLE 混合模式时使用本地设置的配网方式
                    (allConfigTypes & ConnectionType.BLE.code) != 0) {
                configurationInfo.setConfigTypeCode(getConfigMode());
            }
            configListener.onDeviceAdd(cloneWithChannel(deviceInfo, 1));
        }
    }

    /**
     * Starts the native scanner without a callback when it is not already running. The caller's
     * callback succeeds immediately either way.
     */
    public void startControlScan(ICallback<Void> callback) {
        controlScanEnabled.set(true);

        if (!strategy.getLanSearchRunning()) {
            startScanSilently();
        }

        CallbackCaller.success(callback, null);

        notifyBleDevicesAdded();
    }

    //notify logic
    public final void notifyBleDevicesAdded() {
        // The replay is gated on configListener being set, while delivery goes to the search
        // listeners through sendControlDeviceAdd.
        if (configListener == null)
            return;
        for (Map.Entry<String, UHomeDeviceInfo> next : bleDevices.entrySet()) {
            sendControlDeviceAdd(getBleChannelName(), next.getValue());
        }
    }

    /**
     * The filter is cleared only together with stopping the native scanner, that is, when config
     * scan is also off.
     */
    public void stopControlScan(ICallback<Void> callback) {
        controlScanEnabled.set(false);

        if (strategy.getLanSearchRunning() && !configScanEnabled.get()) {
            restartNativeSearch();
            deviceFilter.clear();
        }
        CallbackCaller.success(callback, null);
    }

    /**
     * Checks the adapter and location service, then the scan and connect permissions when both
     * target and device SDK are 31 or higher, then fine location permission. Each failure is
     * reported through the callback with its code. None of these checks returns early, so native
     * search is still attempted and the callback can receive several reports.
     */
    public final void startBleSearch(final ResultCallback<Void> callback) {
        boolean bleEnable = BluetoothUtils.isBluetoothIsEnable();
        if (!bleEnable) {
            uSDKLogger.w("SEARCH", "BLE", "===> ble adapter is off!");
            BaseSearchCallback.notifyFunDisabled(callback, 10);
        }

        Context context = SDKRuntime.getInstance().getContext();
        boolean isLocationEnable = AndroidDeviceUtil.isLocationEnable(context);
        if (!isLocationEnable) {
            uSDKLogger.w("SEARCH", "BLE", "===> location service disabled!");
            BaseSearchCallback.notifyFunDisabled(callback, 30);
        }

        if(context.getApplicationInfo().targetSdkVersion >= 31 && Build.VERSION.SDK_INT>=31) {
            if (!AndroidDeviceUtil.checkPermissions(context, "android.permission.BLUETOOTH_SCAN")) {
                uSDKLogger.e("BLE", "HAL", "===> BLUETOOTH_SCAN is denied!");
                BaseSearchCallback.notifyPermissionInvalid(callback, 12);
            }

            if (!AndroidDeviceUtil.checkPermissions(context, "android.permission.BLUETOOTH_CONNECT")) {
                uSDKLogger.e("BLE", "HAL", "===> BLUETOOTH_CONNECT is denied!");
                BaseSearchCallback.notifyPermissionInvalid(callback, 13);
            }
        }

        boolean locationAccessPermissionDenied = !AndroidDeviceUtil.checkPermissions(context, "android.permission.ACCESS_FINE_LOCATION");
        if (locationAccessPermissionDenied) {
            uSDKLogger.w("SEARCH", "BLE", "===> location permission is denied!");
            BaseSearchCallback.notifyPermissionInvalid(callback, 11);
        }

        startNativeSearch(callback);
    }

    /**
     * Posts a stop of the native scanner through stopNativeSearch.
     */
    public final void restartNativeSearch() {
        stopNativeSearch();
    }

    /**
     * Runs the same checks and start as startBleSearch, with no callback to report to.
     */
    public final void startScanSilently() {
        startBleSearch(null);
    }

    /**
     * If the scanner is already running, this succeeds at once. Otherwise the start is posted to
     * the message handler, which checks the running state again because it may change before the
     * task runs. Once the HAL is reinitialized, a startSearch2(2) result of 0 means success and
     * any other value reports an internal error.
     */
    public final void startNativeSearch(final ResultCallback<Void> callback) {
        if (strategy.getLanSearchRunning()) {
            uSDKLogger.d("SEARCH", "BLE", "native ble search is already started!");
            CallbackCaller.onSuccess(callback, null);
            return;
        }

        MessageCommunication.newInstance().getHandler().post(() -> {
                uSDKLogger.d("SEARCH", "BLE", "startNativeSearch Config=%s,Control=%s,running=%s",
                        configScanEnabled.get(),
                        controlScanEnabled.get(),
                        strategy.getLanSearchRunning());

                if (!strategy.getLanSearchRunning()) {
                    releaseNativeScanner();
                    int ret = strategy.startSearch2(2);
                    uSDKLogger.d("SEARCH", "BLE", "startNativeSearch ret = %d", ret);
                    if (ret == 0) {
                        CallbackCaller.onSuccess(callback, null);
                    } else {
                        CallbackCaller.onFailure(callback, ErrorConst.ERR_INTERNAL.toError());
                    }

                    // start rssi controller unless control scanning
                    if (!controlScanEnabled.get()) {
                        // RSSI collection starts with the scan only when control scan is off.
                        rssiController.start();
                    }
                }
        });
    }

    // 重新初始化 BLE HAL
    public final void releaseNativeScanner() {
        // Called right before each native start in startNativeSearch.
        BleHal.getInstance().init();
    }

    public final void stopNativeSearch() {
        // Posted asynchronously; the stop is issued only if the strategy reports the scan running
        // when the task runs.
        MessageCommunication.newInstance().getHandler().post(() -> {
            uSDKLogger.d("SEARCH", "BLE", "stopNativeSearch Config=%s,Control=%s,running=%s",
                    configScanEnabled.get(),
                    controlScanEnabled.get(),
                    strategy.getLanSearchRunning());
            if (strategy.getLanSearchRunning()) {
                int ret = strategy.stopSearch2(2);

                uSDKLogger.d("SEARCH", "BLE", "stopNativeSearch ret = %d", ret);
            }
        });
    }

    /**
     * Manual deletion, so the config listener is told.
     */
    public final void removeDevice(String deviceId, int reason) {
        handleConfigDeviceDel(deviceId, reason, true);
    }

    /**
     * Copies the session-key query's product code and last bind status onto the configurable info
     * and returns true if either changed. A null state or missing session-key info leaves the info
     * untouched and returns false.
     */
    public final boolean updateBindStatus(UHomeDeviceInfo uHomeDeviceInfo) {
        SessionKeyQuery.QueryState queryState = SessionKeyQuery.resolveState(uHomeDeviceInfo);
        boolean changed = false;

        if (queryState != null && queryState.sessionKeyInfo != null) {
            ConfigurableDeviceInfo deviceConfigurationInfo = uHomeDeviceInfo.getConfigurableInfo();
            if (deviceConfigurationInfo == null) {
                return false;
            }

            if (!TextUtils.isEmpty(queryState.productCode)) {
                changed = deviceConfigurationInfo.setProductCode(queryState.productCode) || changed;
            }

            if (deviceConfigurationInfo.getLastBindStatus() != queryState.lastBindStatus) {
                deviceConfigurationInfo.setLastBindStatus(queryState.lastBindStatus);
                changed = true;
            }

        }

        return changed;
    }

    /**
     * Fills QC session fields from the session-key query when isQcInfoEnabled allows. Without
     * session-key info, it returns true only for a device with needAuth 0. With it, the key is
     * marked valid; the confirmation, threshold, factor, work-order and new-flow fields are
     * copied, and the result is the discoverability flag.
     */
    public final boolean applyQcInfo(UHomeDeviceInfo uHomeDeviceInfo) {

        QCDeviceInfo qcdeviceInfo = uHomeDeviceInfo.getQCDeviceInfo();

        if (!isQcInfoEnabled(qcdeviceInfo, uHomeDeviceInfo.getConfigurableInfo())) {
            uSDKLogger.d("setQCInfo isQCInfoEnabled false!");
            return false;
        }

        SessionKeyQuery.QueryState queryState = SessionKeyQuery.resolveState(uHomeDeviceInfo);
        if (queryState == null || queryState.sessionKeyInfo == null) {
            uSDKLogger.d("need report in 30 min deviceInfo<%s>", uHomeDeviceInfo.toString());
            return uHomeDeviceInfo.getConfigurableInfo().getIsNeedAuth() == 0;
        }
        qcdeviceInfo.setInvalidSessionKey(false);
        qcdeviceInfo.setConfirmationFlag(queryState.sessionKeyInfo.isProxAuth());

        qcdeviceInfo.setSessionKey(queryState.sessionKeyInfo.getSessionKey());
        qcdeviceInfo.setDeviceRSSIThreshold(queryState.sessionKeyInfo.getDeviceRssiThreshold());
        qcdeviceInfo.setPhoneRSSIThreshold(parsePhoneRssiThreshold(queryState.sessionKeyInfo.getPhoneRssiThreshold()));
        qcdeviceInfo.setFactor(queryState.sessionKeyInfo.getFactor());
        qcdeviceInfo.setWorkOrder(queryState.sessionKeyInfo.isWorkOrder());
        qcdeviceInfo.setQcNewFlow(queryState.sessionKeyInfo.isQcNewFlow());

        uSDKLogger.d("qcDoAuth set QC info %s %s %s", queryState.sessionKeyInfo, uHomeDeviceInfo, uHomeDeviceInfo.getQCDeviceInfo());

        return queryState.sessionKeyInfo.isDiscoverability();
    }

    /**
     * Parses the phone RSSI threshold as an integer, so "-70" gives -70. Non-numeric text or null
     * is logged and gives 0.
     */
    public final int parsePhoneRssiThreshold(String phoneRssiThreshold) {
        try {
            try {
                return Integer.valueOf(phoneRssiThreshold);
            } catch (NumberFormatException e) {
                uSDKLogger.e("getPhoneRSSIThreshold error<%s>", e.getCause());
            }
        } catch (Throwable th) {
            return 0;
        }

        return 0;
    }

    /**
     * True only for a no-WiFi-capable config version with config status 1 and no session key yet.
     * Once applyQcInfo stores a key, later reports skip the QC fill.
     */
    public final boolean isQcInfoEnabled(QCDeviceInfo qc, ConfigurableDeviceInfo configDeviceInfo) {

        if (supportsWithoutWifi(configDeviceInfo)
                && (TextUtils.isEmpty(qc.getSessionKey()))
                && configDeviceInfo.getConfigStatus() == 1) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Traces a QC search removal when the device has a QC trace id. Reasons map 10 to 0, 7 to 1
     * and 8 to 2; reasons 12, 13 and any others trace nothing.
     */
    public final void reportDiSearchRemove(UHomeDeviceInfo homeDeviceInfo, int deleteReason) {

        if (deleteReason == 12) {
            return;
        }

        if (deleteReason == 13) {
            return;
        }
        if (homeDeviceInfo == null) {
            return;
        }

        QCDeviceInfo qc = homeDeviceInfo.getQCDeviceInfo();
        String qctraceId = qc.getQcTraceId();
        if (TextUtils.isEmpty(qctraceId)) {
            return;
        }
        String devId = homeDeviceInfo.getDeviceId();
        int removeReason = -1;
        if (deleteReason == 10) {
            removeReason = 0;
            DITraceFactory.getSingleInstance().diQcDevSearchRemove(qctraceId, devId, removeReason);
        } else if (deleteReason == 7) {
            removeReason = 1;
            DITraceFactory.getSingleInstance().diQcDevSearchRemove(qctraceId, devId, removeReason);
        } else if (deleteReason == 8) {
            removeReason = 2;
            DITraceFactory.getSingleInstance().diQcDevSearchRemove(qctraceId, devId, removeReason);
        }
    }

    /**
     * RSSI controller callback. A cached config device gets a listener update without renewing its
     * lifetime, and a cached control device goes to the unbind path as a BLE signal change. A
     * single device can hit both.
     */
    public void handleDeviceRssiChange(UHomeDeviceInfo uHomeDeviceInfo) {
        String deviceId = uHomeDeviceInfo.getDeviceTmpId();
        if (!TextUtils.isEmpty(deviceId) && configDevices.containsKey(deviceId)) {
            updateConfigDevice(deviceId, uHomeDeviceInfo, true, false);
        }
        String id = uHomeDeviceInfo.getDeviceId();
        if (!TextUtils.isEmpty(id) && bleDevices.containsKey(id)) {
            // notify for rssi change in control device
            notifyUnbindDeviceFound(getBleChannelName(), ChangeType.BLE_SIGNAL_CHANGE, uHomeDeviceInfo);
        }
    }

    /**
     * Holder class: the instance, and with it the Bluetooth and RSSI listener registration, is
     * created when the holder is first used.
     */
    public static class SingletonHolder {
        public static final BleSearcher INSTANCE = new BleSearcher();

        public static BleSearcher getSingletonInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns the shared instance through the holder, creating it on the first call.
     */
    public static BleSearcher getInstance() {
        return SingletonHolder.getSingletonInstance();
    }
}
