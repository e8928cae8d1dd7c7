/*
 * Implements a device on one UpDeviceCache for its state and one UpDeviceReporter for its
 * listeners and receivers, both created in the constructor. prepare and release move the cached
 * state through PREPARING to PREPARED and RELEASING to RELEASED around the broker's attach and
 * detach calls, which receive this object itself, and run the subclass hooks inside those chains.
 * Report handlers write the reported value into the cache and only then send the matching event.
 * Command and capability calls go to the broker's toolkit by deviceId(), and store getters read
 * the cache.
 */
package com.galdarix.uhome.updevice.device;

import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceCommand;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceNetType;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceBleHistoryInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceFotaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetWorkQualityInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.impl.DeviceOtaStatusInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceQCConnectTimeoutType;
import com.galdarix.uhome.updevice.entity.uSDKDeviceWrapper;
import com.galdarix.uhome.updevice.toolkit.DeviceListOperateResult;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备的基本实现：状态放在 UpDeviceCache 里；准备时通过中间人连接设备，之后工具的上报更新状态，
 * 并以事件通知设备的监听器。子类在 onPrepareExtApi/onReleaseExtApi 里做连接之外的准备与释放。
 */
public abstract class UpDeviceBase implements UpDevice, UpDeviceReportListener {

    /**
     * 逻辑引擎配置状态：未知、不支持（没有配置资源）、支持。
     */
    public static final int CONFIG_STATE_UNKNOWN = 0xEC000000;
    public static final int CONFIG_STATE_NOT_SUPPORT = 0xEC000001;
    public static final int CONFIG_STATE_SUPPORT = 0xEC000010;

    /**
     * Fixed at construction, while deviceId() and protocol() are read from the cached info on
     * every call and so follow whatever info the cache holds.
     */
    private final String uniqueId;
    private final UpDeviceBroker broker;
    private final UpDeviceFactory factory;
    private final UpDeviceScheduler scheduler;
    private final UpDeviceCache cache;
    private final UpDeviceReporter reporter;
    /**
     * Starts UNKNOWN. Atomic so that in setConfigState the swap and the check of the old value are
     * one step, and only a call that really changes the value sends an event.
     */
    private final AtomicInteger configState = new AtomicInteger(CONFIG_STATE_UNKNOWN);

    public UpDeviceBase(String uniqueId, UpDeviceInfo info, UpDeviceBroker broker, UpDeviceFactory factory, UpDeviceScheduler scheduler) {
        this.uniqueId = uniqueId;
        this.broker = broker;
        this.factory = factory;
        this.scheduler = scheduler;
        this.cache = new UpDeviceCache(info);
        this.reporter = new UpDeviceReporter(scheduler);
    }

    public UpDeviceScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public UpDeviceBroker getBroker() {
        return broker;
    }

    /**
     * Looked up from the broker on every call rather than kept, so each command and capability
     * call uses whatever toolkit the broker returns at that moment.
     */
    private UpDeviceToolkit toolkit() {
        return broker.getToolkit();
    }

    @Override
    public String deviceId() {
        return getInfo().deviceId();
    }

    @Override
    public String uniqueId() {
        return uniqueId;
    }

    @Override
    public String protocol() {
        return getInfo().protocol();
    }

    @Override
    public boolean isReady() {
        // Only PREPARED counts; PREPARING and RELEASING both report false, so prepare attaches
        // again in those states.
        return getState() == UpDeviceState.PREPARED;
    }

    @Override
    public int configState() {
        return configState.get();
    }

    /**
     * getAndSet returns the old value, so the event fires only on a real change: UNKNOWN to
     * SUPPORT sends EVENT_LOGIC_ENGINE_CONFIG_CHANGE, and a second SUPPORT sends nothing.
     */
    protected void setConfigState(int state) {
        if (configState.getAndSet(state) != state) {
            notifyDeviceChange(UpDeviceListener.EVENT_LOGIC_ENGINE_CONFIG_CHANGE);
        }
    }

    /**
     * Called when the device's model changes, so the logic engine config is looked up again.
     */
    public void resetLogicEngineConfigState() {
        // Sends no event, unlike setConfigState; after a reset from SUPPORT, a later
        // setConfigState(SUPPORT) sees UNKNOWN as the old value and fires the config event again.
        configState.set(CONFIG_STATE_UNKNOWN);
    }

    @Override
    public void attach(UpDeviceListener listener) {
        reporter.add(listener);
    }

    @Override
    public void detach(UpDeviceListener listener) {
        reporter.remove(listener);
    }

    @Override
    public void attachReceiver(UpDeviceReceiver receiver) {
        reporter.add(receiver);
    }

    @Override
    public void detachReceiver(UpDeviceReceiver receiver) {
        reporter.remove(receiver);
    }

    protected void notifyDeviceChange(int event) {
        // Every state event from this class goes through here, with this device passed as its
        // source.
        reporter.notifyDeviceChange(event, this);
    }

    @Override
    public UpDeviceCardInfo getDeviceCardInfo(String deviceId) {
        return getInfo().getDeviceCardInfo();
    }

    /**
     * A device without a logic engine has no engine attributes.
     */
    @Override
    public List<Attribute> getEngineAttributeList() {
        return new ArrayList<>();
    }

    @Override
    public List<Caution> getEngineCautionList() {
        // Like the attribute list, a new empty mutable list on every call.
        return new ArrayList<>();
    }

    // ------------------------------------------------------------------ prepare / release

    /**
     * The device is PREPARED once the broker has attached it; onPrepareExtApi's result is the
     * result of prepare. A failed attach, or an error before it, leaves it RELEASED.
     */
    @Override
    public Observable<UpDeviceResult<String>> prepare() {
        // Deferred, so the ready check and the state change happen at subscription time, and each
        // subscription repeats them. A device already PREPARED gets a success result at once, with
        // no attach call and no event.
        return Observable.defer(() -> {
            if (isReady()) {
                return Observable.just((UpDeviceResult<String>) new UpStringResult.UpSuccessResult("设备'" + uniqueId + "'已准备"));
            }
            cache.setState(UpDeviceState.PREPARING);
            // A failed attach result becomes the result of prepare and sets RELEASED without
            // sending a state event. On success PREPARED is set and the event sent before
            // onPrepareExtApi runs, so listeners see a ready device even if that hook then fails.
            return broker.attachDevice(deviceId(), this, true).flatMap(result -> {
                if (!result.isSuccessful()) {
                    cache.setState(UpDeviceState.RELEASED);
                    return Observable.just(result);
                }
                cache.setState(UpDeviceState.PREPARED);
                notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_STATE_CHANGE);
                return onPrepareExtApi();
            }).doOnError(e -> {
                if (getState() == UpDeviceState.PREPARING) {
                    cache.setState(UpDeviceState.RELEASED);
                }
            });
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> prepareWithoutConnect() {
        // Unlike prepare there is no ready check and no onPrepareExtApi call: the attach result
        // itself is returned, and the state event is sent whether it succeeded (PREPARED) or not
        // (RELEASED). An error sets RELEASED without an event.
        return Observable.defer(() -> {
            cache.setState(UpDeviceState.PREPARING);
            return broker.attachDeviceWithoutConnect(deviceId(), this, true).doOnNext(result -> {
                cache.setState(result.isSuccessful() ? UpDeviceState.PREPARED : UpDeviceState.RELEASED);
                notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_STATE_CHANGE);
            }).doOnError(e -> cache.setState(UpDeviceState.RELEASED));
        });
    }

    /**
     * onReleaseExtApi runs first, then the broker detaches the device. A successful detach resets
     * the state (RELEASED, OFFLINE, no attributes or cautions); a failed one keeps it PREPARED.
     */
    @Override
    public Observable<UpDeviceResult<String>> release() {
        return Observable.defer(() -> {
            cache.setState(UpDeviceState.RELEASING);
            // The hook's emitted result is dropped: flatMap runs the detach for each item the hook
            // emits, even a failure result, and the detach result becomes the result of release.
            // An error from the hook or the detach restores PREPARED without sending an event.
            return onReleaseExtApi()
                    .flatMap(ext -> broker.detachDevice(deviceId(), this))
                    .doOnNext(this::afterRelease)
                    .doOnError(e -> cache.setState(UpDeviceState.PREPARED));
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> releaseWithoutConnect() {
        return Observable.defer(() -> {
            cache.setState(UpDeviceState.RELEASING);
            // Same as release but without the onReleaseExtApi hook; afterRelease handles the
            // detach result in both.
            return broker.detachDeviceWithoutConnect(deviceId(), this)
                    .doOnNext(this::afterRelease)
                    .doOnError(e -> cache.setState(UpDeviceState.PREPARED));
        });
    }

    /**
     * The state event is sent on success and failure alike; a successful result clears the cache
     * through reset, a failed one only restores PREPARED.
     */
    private void afterRelease(UpDeviceResult<String> result) {
        if (result.isSuccessful()) {
            cache.reset();
        } else {
            cache.setState(UpDeviceState.PREPARED);
        }
        notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_STATE_CHANGE);
    }

    /**
     * 连接之外的准备，默认直接成功。
     */
    public Observable<UpDeviceResult<String>> onPrepareExtApi() {
        return Observable.just(new UpStringResult.UpSuccessResult("设备'" + uniqueId + "'准备完成"));
    }

    /**
     * 连接之外的释放，默认直接成功。
     */
    public Observable<UpDeviceResult<String>> onReleaseExtApi() {
        return Observable.just(new UpStringResult.UpSuccessResult("设备'" + uniqueId + "'释放完成"));
    }

    // ------------------------------------------------------------------ commands

    @Override
    public Observable<UpDeviceResult<String>> executeCommand(UpDeviceCommand command, int timeoutSec) {
        // Commands pass straight to the toolkit with this device's id; the timeout in seconds is
        // forwarded as given, and the device state is not touched.
        return toolkit().executeDeviceCommand(deviceId(), command, timeoutSec);
    }

    @Override
    public Observable<UpDeviceResult<String>> executeCommandWithTrace(UpDeviceCommand command, int timeoutSec) {
        return toolkit().executeDeviceCommandWithTrace(deviceId(), command, timeoutSec);
    }

    // ------------------------------------------------------------------ capabilities

    @Override
    public Observable<UpDeviceResult<DeviceFotaInfo>> checkBoardFotaInfoSuccess() {
        // Each call in this section forwards to the toolkit with deviceId() and changes neither
        // the cache nor the state, except getSubDevListBySubDev, which only reads the parent.
        return toolkit().checkBoardFotaInfoSuccess(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<String>> startBoardFota() {
        return toolkit().startBoardFota(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<DeviceFotaStatusInfo>> fetchBoardFotaStatusSuccess() {
        return toolkit().fetchBoardFotaStatusSuccess(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isModuleNeedOta() {
        return toolkit().isModuleNeedOta(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<DeviceOtaStatusInfo>> moduleOTA() {
        return toolkit().moduleOTA(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<String>> fetchBLEHistoryData() {
        return toolkit().fetchBLEHistoryData(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<String>> cancelFetchBLEHistoryData() {
        return toolkit().cancelFetchBLEHistoryData(deviceId());
    }

    /**
     * The sub-devices of this device's parent, this one included; empty without a parent.
     */
    @Override
    public List<UpDevice> getSubDevListBySubDev() {
        UpDevice parent = getParent();
        return parent == null ? new ArrayList<>() : parent.getSubDevList();
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> inFocus() {
        return toolkit().inFocus(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> outFocus() {
        return toolkit().outFocus(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<DeviceNetWorkQualityInfo>> getNetworkQuality() {
        return toolkit().getNetworkQuality(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceNetType>> getNetType() {
        return toolkit().getNetType(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<Boolean>> isGroup() {
        return toolkit().isGroup(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> fetchGroupAbleDeviceList() {
        return toolkit().fetchGroupAbleDeviceList(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceBaseInfo>> createGroup() {
        return toolkit().createGroup(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<String>> deleteGroup() {
        return toolkit().deleteGroup(deviceId());
    }

    @Override
    public Observable<UpDeviceResult<DeviceListOperateResult>> addDevicesToGroup(String[] deviceIds) {
        // This device's id is passed as the group's id, and the member ids are passed through as
        // given.
        return toolkit().addDevicesToGroup(deviceId(), deviceIds);
    }

    @Override
    public Observable<UpDeviceResult<DeviceListOperateResult>> removeDevicesFromGroup(String[] deviceIds) {
        return toolkit().removeDevicesFromGroup(deviceId(), deviceIds);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachResource(String resourceName) {
        return toolkit().attachResource(deviceId(), resourceName);
    }

    @Override
    public Observable<UpDeviceResult<String>> attachDecodeResource(String resourceName) {
        return toolkit().attachDecodeResource(deviceId(), resourceName);
    }

    @Override
    public Observable<UpDeviceResult<String>> detachResource(String resourceName) {
        return toolkit().detachResource(deviceId(), resourceName);
    }

    // ------------------------------------------------------------------ store

    @Override
    public UpDeviceState getState() {
        // The getters in this section read the cache. The setters here write the cache without
        // sending any event, unlike the report handlers below that store the same values, e.g.
        // setDeviceControlState against onControlState.
        return cache.getState();
    }

    @Override
    public UpDeviceInfo getInfo() {
        return cache.getInfo();
    }

    @Override
    public UpDeviceConnection getConnection() {
        return cache.getConnection();
    }

    @Override
    public List<UpDeviceAttribute> getAttributeList() {
        return cache.getAttributeList();
    }

    @Override
    public List<UpDeviceAttribute> getAttributeList(String... names) {
        return cache.getAttributeList(names);
    }

    @Override
    public UpDeviceAttribute getAttributeByName(String name) {
        return cache.getAttributeByName(name);
    }

    @Override
    public List<UpDeviceCaution> getCautionList() {
        return cache.getCautionList();
    }

    @Override
    public UpDeviceFotaStatusInfo getDeviceFotaStatusInfo() {
        return cache.getDeviceFotaStatusInfo();
    }

    @Override
    public byte[] getBleRealtimeData() {
        return cache.getBleRealtimeData();
    }

    @Override
    public DeviceBleHistoryInfo getBleHistoryInfo() {
        return cache.getBleHistoryInfo();
    }

    @Override
    public UpDevice getParent() {
        return cache.getParent();
    }

    @Override
    public void setParent(UpDevice parent) {
        // updateSubDevList calls this on each sub-device it keeps or creates, pointing it at this
        // device.
        cache.setParent(parent);
    }

    @Override
    public List<UpDevice> getSubDevList() {
        return cache.getSubDevList();
    }

    @Override
    public UpDevice getSubDevByNo(String sn) {
        return cache.getSubDevByNo(sn);
    }

    @Override
    public UpDeviceRealOnline getDeviceOnlineStatus() {
        return cache.getDeviceOnlineStatus();
    }

    @Override
    public UpDeviceRealOnlineV2 getDeviceOnlineV2Status() {
        return cache.getDeviceOnlineV2Status();
    }

    @Override
    public Integer getFaultInformationStateCode() {
        return cache.getFaultInformationStateCode();
    }

    @Override
    public UpDeviceControlState getDeviceControlState() {
        return cache.getDeviceControlState();
    }

    @Override
    public void setDeviceControlState(UpDeviceControlState upDeviceControlState) {
        cache.setDeviceControlState(upDeviceControlState);
    }

    @Override
    public UpDeviceSleepState getDeviceSleepState() {
        return cache.getDeviceSleepState();
    }

    @Override
    public void setDeviceSleepState(UpDeviceSleepState upDeviceSleepState) {
        cache.setDeviceSleepState(upDeviceSleepState);
    }

    @Override
    public DeviceNetworkLevel getDeviceNetworkQuality() {
        return cache.getDeviceNetworkQuality();
    }

    @Override
    public void setQCConnectTimeout(DeviceQCConnectTimeoutType type) {
        cache.setQCConnectTimeout(type);
    }

    @Override
    public DeviceQCConnectTimeoutType getQCConnectTimeout() {
        return cache.getQCConnectTimeout();
    }

    @Override
    public UpDeviceConnection getDeviceBleState() {
        return cache.getDeviceBleState();
    }

    @Override
    public void setDeviceBleState(UpDeviceConnection upDeviceBleState) {
        cache.setDeviceBleState(upDeviceBleState);
    }

    @Override
    public UpDeviceOfflineCause getDeviceOfflineCause() {
        return cache.getDeviceOfflineCause();
    }

    @Override
    public int getDeviceOfflineDays() {
        return cache.getDeviceOfflineDays();
    }

    @Override
    public UpDeviceOnlyConfigState getDeviceOnlyConfigState() {
        return cache.getDeviceOnlyConfigState();
    }

    // ------------------------------------------------------------------ toolkit reports

    @Override
    public void onDeviceInfoChange(UpDeviceBaseInfo deviceInfo) {
        // Each handler in this section writes to the cache before sending its event. Only this one
        // uses its deviceInfo argument; the others ignore theirs and update this device's own
        // cache.
        cache.updateBaseInfo(deviceInfo);
        notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_INFO_CHANGE);
    }

    @Override
    public void onDeviceOnlyConfigStateChange(UpDeviceBaseInfo deviceInfo, UpDeviceOnlyConfigState onlyConfigState) {
        cache.setDeviceOnlyConfigState(onlyConfigState);
        notifyDeviceChange(UpDeviceListener.EVENT_ONLY_CONFIG_STATE_CHANGE);
    }

    /**
     * Known sub-devices (by subDevNo) are kept; new ones are made by the factory from this
     * device's info, with this device as their parent.
     */
    @Override
    public void onSubDevListChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceBaseInfo> deviceInfoList) {
        // A null list leaves the sub-devices unchanged, yet the sub-device event is still sent.
        updateSubDevList(deviceInfoList);
        notifyDeviceChange(UpDeviceListener.EVENT_SUB_DEV_LIST_CHANGE);
    }

    /**
     * Rebuilds the sub-device list in the reported order. Null entries are skipped; a known
     * subDevNo reuses the cached device, and an unknown one is created by the factory from this
     * device's info cloned for the sub-device, or skipped when there is no factory. Cached devices
     * missing from the report are dropped without a release call. Example: cached [S1, S2] and a
     * report of [S2, S3] give [S2, S3], with S2 reused and S3 new. An empty report empties the
     * list.
     */
    private void updateSubDevList(List<UpDeviceBaseInfo> subInfoList) {
        if (subInfoList == null) {
            return;
        }
        List<UpDevice> subDevList = new ArrayList<>();
        for (UpDeviceBaseInfo subInfo : subInfoList) {
            if (subInfo == null) {
                continue;
            }
            UpDevice subDev = cache.getSubDevByNo(subInfo.subDevNo());
            if (subDev == null && factory != null) {
                subDev = factory.create(subInfo.deviceId(), getInfo().cloneForSubDev(subInfo), broker, factory, scheduler);
            }
            if (subDev != null) {
                subDev.setParent(this);
                subDevList.add(subDev);
            }
        }
        // Clear then set replaces the whole list instead of merging, so the cache ends up holding
        // exactly the devices built above.
        cache.clearSubDevList();
        cache.setSubDevList(subDevList);
    }

    @Override
    public void onConnectionChange(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection) {
        cache.setConnection(connection);
        notifyDeviceChange(UpDeviceListener.EVENT_CONNECTION_CHANGE);
    }

    @Override
    public void onRealOnlineChange(UpDeviceBaseInfo deviceInfo, UpDeviceRealOnline realOnline) {
        cache.setDeviceOnlineStatus(realOnline);
        notifyDeviceChange(UpDeviceListener.EVENT_REAL_ONLINE_CHANGE);
    }

    @Override
    public void onBleState(UpDeviceBaseInfo deviceInfo, UpDeviceConnection connection) {
        // The BLE connection is stored apart from the main connection set by onConnectionChange,
        // and each sends its own event.
        cache.setDeviceBleState(connection);
        notifyDeviceChange(UpDeviceListener.EVENT_BLE_STATE_CHANGE);
    }

    @Override
    public void onNetworkQuality(UpDeviceBaseInfo deviceInfo, DeviceNetworkLevel level) {
        cache.setDeviceNetworkQuality(level);
        notifyDeviceChange(UpDeviceListener.EVENT_NETWORK_QUALITY_CHANGE);
    }

    @Override
    public void onSleepState(UpDeviceBaseInfo deviceInfo, UpDeviceSleepState state) {
        cache.setDeviceSleepState(state);
        notifyDeviceChange(UpDeviceListener.EVENT_SLEEP_STATE_CHANGE);
    }

    @Override
    public void onControlState(UpDeviceBaseInfo deviceInfo, UpDeviceControlState state) {
        cache.setDeviceControlState(state);
        notifyDeviceChange(UpDeviceListener.EVENT_CONTROL_STATE_CHANGE);
    }

    @Override
    public void onAttributesChange(UpDeviceBaseInfo deviceInfo, List<UpDeviceAttribute> attributeList) {
        cache.setAttributeList(attributeList);
        notifyDeviceChange(UpDeviceListener.EVENT_ATTRIBUTES_CHANGE);
    }

    @Override
    public void onDeviceReceive(UpDeviceBaseInfo deviceInfo, String deviceType, byte[] data) {
        // Received data is not cached and sends no state event; the type and bytes go straight to
        // the receivers through the reporter, as decode resources do further down.
        reporter.notifyDeviceReceive(this, deviceType, data);
    }

    @Override
    public void onDeviceCaution(UpDeviceBaseInfo deviceInfo, List<UpDeviceCaution> cautionList) {
        cache.setCautionList(cautionList);
        notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_CAUTION);
    }

    /**
     * The snapshot a toolkit sends on attach: every part of it replaces the cached one.
     */
    @Override
    public void onuSDKDeviceDataChange(UpDeviceBaseInfo deviceInfo, uSDKDeviceWrapper wrapper) {
        // A null snapshot changes nothing and sends no event.
        if (wrapper == null) {
            return;
        }
        cache.setAttributeList(wrapper.getAttributeList());
        cache.setCautionList(wrapper.getCautionList());
        updateSubDevList(wrapper.getSubDevInfoList());
        cache.setDeviceOfflineCause(wrapper.getOfflineCause());
        cache.setDeviceOfflineDays(wrapper.getOfflineDays());
        cache.setDeviceOnlyConfigState(wrapper.getOnlyConfigState());
        // The connection is the only part replaced just when present; every other field, null ones
        // included, overwrites the cached value, and a null sub-device list keeps the current
        // sub-devices.
        if (wrapper.getConnection() != null) {
            cache.setConnection(wrapper.getConnection());
        }
        cache.setDeviceControlState(wrapper.getControlState());
        cache.setFaultInformationStateCode(wrapper.getFaultInformationCode());
        cache.setDeviceOnlineStatus(wrapper.getRealOnlineStatus());
        cache.setDeviceOnlineV2Status(wrapper.getRealOnlineStateV2());
        cache.setDeviceNetworkQuality(wrapper.getNetworkLevel());
        cache.setDeviceBleState(wrapper.getBleState());
        cache.setDeviceSleepState(wrapper.getSleepState());
        // One EVENT_DEVICE_DATA_CHANGE covers the whole snapshot; none of the per-field events is
        // sent for it.
        notifyDeviceChange(UpDeviceListener.EVENT_DEVICE_DATA_CHANGE);
    }

    @Override
    public void onRealOnlineChangeV2(UpDeviceBaseInfo deviceInfo, UpDeviceRealOnlineV2 realOnlineV2) {
        cache.setDeviceOnlineV2Status(realOnlineV2);
        notifyDeviceChange(UpDeviceListener.EVENT_REAL_ONLINE_V2_CHANGE);
    }

    @Override
    public void onDeviceUpdateBoardFotaStatus(UpDeviceBaseInfo deviceInfo, UpDeviceFotaStatusInfo fotaStatusInfo) {
        cache.setFotaStatusInfo(fotaStatusInfo);
        notifyDeviceChange(UpDeviceListener.EVENT_BOARD_FOTA_STATUS_CHANGE);
    }

    @Override
    public void onBLEHistoryData(UpDeviceBaseInfo deviceInfo, DeviceBleHistoryInfo deviceBleHistoryInfo) {
        cache.setBleHistoryInfo(deviceBleHistoryInfo);
        notifyDeviceChange(UpDeviceListener.EVENT_BLE_HISTORY_DATA);
    }

    @Override
    public void onBLERealTimeData(UpDeviceBaseInfo deviceInfo, byte[] realTimeData) {
        cache.setBleRealtimeData(realTimeData);
        notifyDeviceChange(UpDeviceListener.EVENT_BLE_REALTIME_DATA);
    }

    @Override
    public void onDeviceOfflineCauseChange(UpDeviceBaseInfo deviceInfo, UpDeviceOfflineCause offlineCause) {
        cache.setDeviceOfflineCause(offlineCause);
        notifyDeviceChange(UpDeviceListener.EVENT_OFFLINE_CAUSE_CHANGE);
    }

    @Override
    public void onDeviceOfflineDaysChange(UpDeviceBaseInfo deviceInfo, int offlineDays) {
        cache.setDeviceOfflineDays(offlineDays);
        notifyDeviceChange(UpDeviceListener.EVENT_OFFLINE_DAYS_CHANGE);
    }

    @Override
    public void onReceiveDecodeResource(UpDeviceBaseInfo upDeviceBaseInfo, String type, String data) {
        reporter.notifyDecodeResourceReceive(this, type, data);
    }

    @Override
    public void onFaultInformationStateCode(UpDeviceBaseInfo upDeviceBaseInfo, Integer stateCode) {
        cache.setFaultInformationStateCode(stateCode);
        notifyDeviceChange(UpDeviceListener.EVENT_FAULT_INFORMATION_CHANGE);
    }

    @Override
    public void onQCConnectTimeout(UpDeviceBaseInfo upDeviceBaseInfo, DeviceQCConnectTimeoutType qpConnectTimeoutType) {
        cache.setQCConnectTimeout(qpConnectTimeoutType);
        notifyDeviceChange(UpDeviceListener.EVENT_QC_CONNECT_TIMEOUT);
    }

    @Override
    public String toString() {
        // The state is read from the cache at the time of the call, so two calls may show
        // different states.
        return getClass().getSimpleName() + "{uniqueId='" + uniqueId + "', state=" + getState() + "}";
    }
}
