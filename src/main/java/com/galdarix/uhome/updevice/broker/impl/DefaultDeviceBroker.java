/*
 * Sits above a device toolkit and turns many callers' listeners into one registration per kind
 * with that toolkit, then fans the toolkit's events back out to those callers. prepareToolkit
 * hands the toolkit three composite listeners owned by the broker. attachToolkit and attachDevice
 * only add caller listeners to those composites, and attachDevice also calls the toolkit's own
 * attach. detachDevice calls the toolkit's detach only once the last listener for that device is
 * gone. The get* methods block on a toolkit query and fall back to a default, and notifyOnAttach
 * combines them to send a new listener a full snapshot of the device.
 */
package com.galdarix.uhome.updevice.broker.impl;

import com.galdarix.uhome.updevice.UpDeviceApiLog;
import com.galdarix.uhome.updevice.broker.DefaultBrokerSupplier;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceHelper;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.common.UpStringResult;
import com.galdarix.uhome.updevice.entity.UpDeviceAttribute;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.UpDeviceCaution;
import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.updevice.entity.UpDeviceControlState;
import com.galdarix.uhome.updevice.entity.UpDeviceOfflineCause;
import com.galdarix.uhome.updevice.entity.UpDeviceOnlyConfigState;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnline;
import com.galdarix.uhome.updevice.entity.UpDeviceRealOnlineV2;
import com.galdarix.uhome.updevice.entity.UpDeviceSleepState;
import com.galdarix.uhome.updevice.entity.impl.DeviceNetworkLevel;
import com.galdarix.uhome.updevice.entity.uSDKDeviceWrapper;
import com.galdarix.uhome.updevice.source.DeviceCacheModel;
import com.galdarix.uhome.updevice.source.UpDeviceCacheManager;
import com.galdarix.uhome.updevice.toolkit.UpDeviceDetectListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceReportListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitListener;
import com.galdarix.uhome.updevice.toolkit.UpDeviceToolkitState;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 设备连接最上层,对连接/控制等进行封装
 */
public class DefaultDeviceBroker implements UpDeviceBroker {

    /**
     * Source of every device query and attach/detach call; it never changes after construction and
     * the constructor rejects null.
     */
    private final UpDeviceToolkit toolkit;

    /**
     * Delivers callbacks to listener lists, possibly on the UI thread depending on setReportOnUI.
     */
    private final DefaultNotification notification;

    /**
     * Composite given to the toolkit in prepareToolkit; attachToolkit and detachToolkit only add
     * to it or remove from it, so caller listeners receive nothing until prepareToolkit has
     * attached it.
     */
    private final DefaultToolkitListener toolkitListener;

    /**
     * Composite detect listener, registered with the toolkit alongside toolkitListener in
     * prepareToolkit and filled by attachToolkit.
     */
    private final DefaultDetectListener detectListener;

    /**
     * Per-device listener map, keyed by deviceId and able to hold several listeners for one
     * device; it is also the single report listener the toolkit gets for every attached device.
     */
    private final DefaultReportListener reportListener;

    /**
     * Not set by the constructor; notifyOnAttach reads it when the toolkit has no attributes for a
     * device, so it has to be set before an immediate attach reaches that path.
     */
    private UpDeviceCacheManager deviceCacheManager;

    /**
     * Guarded by synchronizing on the map itself; it is only read or written through the copying
     * getter and the replacing setter.
     */
    private final Map<String, ? super Object> gatewayParams;



    /**
     * The scheduler goes straight to DefaultNotification and is not otherwise kept by the broker.
     */
    public DefaultDeviceBroker(UpDeviceToolkit toolkit, UpDeviceScheduler scheduler) {

        if (toolkit == null) {
            throw new IllegalArgumentException("UpDeviceToolkit cannot be NULL.");
        }

        this.toolkit = toolkit;

        // Built before the listeners because each composite listener gets this broker and may
        // reach the notification through getNotification.
        this.notification = new DefaultNotification(scheduler);

        this.toolkitListener = new DefaultToolkitListener(this);

        this.detectListener = new DefaultDetectListener(this);

        this.reportListener = new DefaultReportListener(this);

        this.gatewayParams = new HashMap<>();
    }

    /**
     * Plain setter with no null check.
     */
    public void setDeviceCacheManager(UpDeviceCacheManager deviceCacheManager) {
        this.deviceCacheManager = deviceCacheManager;
    }

    public UpDeviceCacheManager getDeviceCacheManager(){
        return deviceCacheManager;
    }

    DefaultNotification getNotification() {
        return this.notification;
    }

    /**
     * Only forwards the flag to the notification, so it affects callbacks delivered after the
     * call.
     */
    public void setReportOnUI(boolean reportOnUI) {
        this.notification.setNotifyOnUI(reportOnUI);
    }

    /**
     * Ready means exactly the STARTED state; any other toolkit state returns false.
     */
    @Override
    public boolean isToolkitReady() {
        return (toolkit.getToolkitState() == UpDeviceToolkitState.STARTED);
    }

    @Override
    public UpDeviceToolkit getToolkit() {
        return toolkit;
    }

    /**
     * Registers the broker's composite listeners rather than any caller's, which is why later
     * attachToolkit calls need no toolkit round trip.
     */
    @Override
    public Observable<UpDeviceResult<String>> prepareToolkit() {
        return toolkit.attachToolkit(toolkitListener, detectListener);
    }

    @Override
    public Observable<UpDeviceResult<String>> releaseToolkit() {
        return toolkit.detachToolkit();
    }

    /**
     * The observable is cold: nothing is registered until it is subscribed, and each subscription
     * adds the listeners again and emits one success result.
     */
    @Override
    public Observable<UpDeviceResult<String>> attachToolkit(
            final UpDeviceToolkitListener toolkitListener, final UpDeviceDetectListener detectListener, final boolean immediate) {
        final String protocol = this.toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                // The emitted result is always a success, so the doAfterNext below depends only on
                // toolkitListener being non-null and on immediate.
                DefaultDeviceBroker.this.toolkitListener.add(toolkitListener);
                DefaultDeviceBroker.this.detectListener.add(detectListener);
                emitter.onNext(new UpStringResult.UpSuccessResult("连接'" + protocol + "'工具成功"));
                emitter.onComplete();
            }
        }).doAfterNext(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> result) throws Exception {
                // With immediate set, only the listener just added is told the current toolkit
                // state, so a late subscriber learns a state it missed without the other listeners
                // getting a duplicate.
                if (toolkitListener != null && result.isSuccessful() && immediate) {
                    UpDeviceToolkitState toolkitState = DefaultDeviceBroker.this.toolkit.getToolkitState();
                    DefaultDeviceBroker.this.notification.notifyToolkitStateChange(
                            protocol, toolkitState, UpDeviceHelper.asList(toolkitListener));
                }
            }
        });
    }

    @Override
    public Observable<UpDeviceResult<String>> detachToolkit(
            final UpDeviceToolkitListener toolkitListener, final UpDeviceDetectListener detectListener) {
        final String protocol = this.toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter) throws Exception {
                // Removal always reports success; it does not check whether the listeners were
                // registered.
                DefaultDeviceBroker.this.toolkitListener.remove(toolkitListener);
                DefaultDeviceBroker.this.detectListener.remove(detectListener);
                emitter.onNext(new UpStringResult.UpSuccessResult("断开'" + protocol + "'工具成功"));
                emitter.onComplete();
            }
        });
    }

    /**
     * Goes through the shared attach path; only the supplier changes, so the toolkit call is
     * attachDeviceWithoutConnect.
     */
    @Override
    public Observable<UpDeviceResult<String>> attachDeviceWithoutConnect(
            final String deviceId, final UpDeviceReportListener reportListener, final boolean immediate) {
        return this.attachDevice(deviceId, reportListener, immediate, new DefaultBrokerSupplier<Observable<UpDeviceResult<String>>>() {
            @Override
            public Observable<UpDeviceResult<String>> get() {
                return DefaultDeviceBroker.this.toolkit.attachDeviceWithoutConnect(deviceId, DefaultDeviceBroker.this.reportListener);
            }
        });
    }

    /**
     * Same shared path; the supplier calls the toolkit's attachDevice with the broker's composite
     * report listener.
     */
    @Override
    public Observable<UpDeviceResult<String>> attachDevice(
            final String deviceId, final UpDeviceReportListener reportListener, final boolean immediate) {
        return this.attachDevice(deviceId, reportListener, immediate, new DefaultBrokerSupplier<Observable<UpDeviceResult<String>>>() {
            @Override
            public Observable<UpDeviceResult<String>> get() {
                return DefaultDeviceBroker.this.toolkit.attachDevice(deviceId, DefaultDeviceBroker.this.reportListener);
            }
        });
    }

    /**
     * Same shared path, using the toolkit's attachDeviceSync variant.
     */
    @Override
    public Observable<UpDeviceResult<String>> attachDeviceSync(
            final String deviceId, final UpDeviceReportListener reportListener, final boolean immediate) {
        return this.attachDevice(deviceId, reportListener, immediate, new DefaultBrokerSupplier<Observable<UpDeviceResult<String>>>() {
            @Override
            public Observable<UpDeviceResult<String>> get() {
                return DefaultDeviceBroker.this.toolkit.attachDeviceSync(deviceId, DefaultDeviceBroker.this.reportListener);
            }
        });
    }

    /**
     * Registers the caller's listener, checks the registration, then runs the supplier's toolkit
     * attach only on success. The toolkit always receives the broker's composite listener, never
     * the caller's.
     */
    private Observable<UpDeviceResult<String>> attachDevice(final String deviceId, final UpDeviceReportListener reportListener, final boolean immediate,
                                                            final DefaultBrokerSupplier<Observable<UpDeviceResult<String>>> attachDeviceSupplier) {
        // The protocol goes into combineKey only to build the result message text.
        final String protocol = this.toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter)
                    throws Exception {
                // 首先进行映射的维护
                DefaultDeviceBroker.this.reportListener.put(deviceId, reportListener);
                // Reads the list back to confirm the put took effect; a null list, or one without
                // this listener (for example a null listener that put may skip), yields a failure
                // result.
                List<UpDeviceReportListener> reportListeners = DefaultDeviceBroker.this.reportListener.get(deviceId);
                String finalDeviceId = DefaultDeviceBroker.this.reportListener.combineKey(protocol, deviceId);
                if (reportListeners == null || !reportListeners.contains(reportListener)) {
                    emitter.onNext(new UpStringResult.UpFailureResult("连接设备'" + finalDeviceId + "'失败"));
                }else {
                    emitter.onNext(new UpStringResult.UpSuccessResult("连接设备'" + finalDeviceId + "'成功"));
                }

                emitter.onComplete();
            }
        }).flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(
                    UpDeviceResult<String> deferred) throws Exception {
                // On failure the toolkit attach is skipped and the failure result passes
                // downstream unchanged.
                if (deferred.isSuccessful()) {
                    return attachDeviceSupplier.get();
                }
                return Observable.just(deferred);
            }
        }).doAfterNext(new Consumer<UpDeviceResult<String>>() {
            @Override
            public void accept(UpDeviceResult<String> result) throws Exception {
                // Runs after the downstream subscriber has received the toolkit's result, so the
                // snapshot reaches the new listener after that result.
                if (result.isSuccessful() && immediate) {
                    DefaultDeviceBroker.this.notifyOnAttach(deviceId, reportListener);
                }
            }
        });
    }

    /**
     * Sends one listener a full snapshot of the device built from blocking toolkit queries. It
     * returns early if no base info is available, because the notification is keyed by that base
     * info.
     */
    private void notifyOnAttach(final String deviceId, final UpDeviceReportListener reportListener) {
        UpDeviceBaseInfo deviceBaseInfo = this.getDeviceBaseInfo(deviceId);
        if (deviceBaseInfo == null) {
            return;
        }
        List<UpDeviceReportListener> listeners = UpDeviceHelper.asList(reportListener);
        DeviceCacheModel model;
        List<UpDeviceAttribute> deviceAttributes = getDeviceAttributeList(deviceId);
        // A null or empty attribute list from the toolkit leads to a read of the local device
        // cache; if the cache has no model, the empty or null list is kept.
        if (deviceAttributes == null || deviceAttributes.isEmpty()){
            //查询本地设备缓存
            UpDeviceApiLog.logger().info("[LoadDeviceCache] queryDeviceCache deviceId={}.", deviceId);
            model = deviceCacheManager.queryDeviceLocalCache(deviceId);
            if (model != null){
                deviceAttributes = model.getAttributes();
            }
        }
        // Every setter value comes from a blocking getter below, so a failed query puts that
        // getter's default into the wrapper (for example OFFLINE online status, NONE offline
        // cause, 0 offline days) instead of stopping the notification.
        uSDKDeviceWrapper deviceWrapper = new uSDKDeviceWrapper.Builder()
                .setOfflineCause(getDeviceOfflineCause(deviceId))
                .setOfflineDays(getDeviceOfflineDays(deviceId))
                .setOnlyConfigState(getDeviceOnlyConfig(deviceId))
                .setConnection(getDeviceConnection(deviceId))
                .setControlState(getDeviceControlState(deviceId))
                .setFaultInformationCode(getFaultInformationStateCode(deviceId))
                .setRealOnlineStatus(getDeviceOnlineStatus(deviceId))
                .setRealOnlineStateV2(getDeviceOnlineV2Status(deviceId))
                .setNetworkLevel(getDeviceNetQualityLevel(deviceId))
                .setBleState(getBleState(deviceId))
                .setSleepState(getDeviceSleepState(deviceId))
                .setSubDevInfoList(getSubDevBaseInfoList(deviceId))
                .setAttributeList(deviceAttributes)
                .setCautionList(getDeviceCautionList(deviceId)).build();
        // Only the newly attached listener is in the list, so other listeners on the same device
        // get no duplicate snapshot.
        this.notification.notifyUSDKDeviceWrapperDataChange(deviceBaseInfo,deviceWrapper, listeners);
    }

    @Override
    public Map<String, ? super Object> getGatewayParams() {
        // Returns a copy taken under the lock, so callers can change the result without touching
        // the broker's map.
        synchronized (this.gatewayParams) {
            return new HashMap<>(this.gatewayParams);
        }
    }

    @Override
    public void setGatewayParams(Map<String, ? super Object> gatewayParams) {
        synchronized (this.gatewayParams) {
            // Clearing first means a null or empty argument leaves the map empty, rather than
            // keeping the old entries.
            this.gatewayParams.clear();
            if (gatewayParams != null && !gatewayParams.isEmpty()) {
                this.gatewayParams.putAll(gatewayParams);
            }
        }
    }

    /**
     * Passes true so that, once no listeners remain, the toolkit's detachDeviceWithoutConnect is
     * used.
     */
    @Override
    public Observable<UpDeviceResult<String>> detachDeviceWithoutConnect(
            final String deviceId, final UpDeviceReportListener reportListener) {
        return this.detachDevice(deviceId, reportListener, true);
    }

    @Override
    public Observable<UpDeviceResult<String>> detachDevice(
            final String deviceId, final UpDeviceReportListener reportListener) {
        return this.detachDevice(deviceId, reportListener, false);
    }

    /**
     * Removes the caller's listener and reports failure if it is still registered afterwards. The
     * device is detached from the toolkit only when the removal succeeded and no listener remains
     * for it.
     */
    private Observable<UpDeviceResult<String>> detachDevice(final String deviceId,
                                                            final UpDeviceReportListener reportListener, final boolean withoutConnect) {
        final String protocol = this.toolkit.getSupportProtocol();
        return Observable.create(new ObservableOnSubscribe<UpDeviceResult<String>>() {
            @Override
            public void subscribe(ObservableEmitter<UpDeviceResult<String>> emitter)
                    throws Exception {
                // 首先进行映射的维护
                DefaultDeviceBroker.this.reportListener.remove(deviceId, reportListener);
                // The check is inverted from attach: the listener still being present means the
                // removal did not take effect.
                List<UpDeviceReportListener> reportListeners = DefaultDeviceBroker.this.reportListener.get(deviceId);
                String finalDeviceId = DefaultDeviceBroker.this.reportListener.combineKey(protocol, deviceId);
                if (reportListeners != null && reportListeners.contains(reportListener)) {
                    emitter.onNext(new UpStringResult.UpFailureResult("断开设备'" + finalDeviceId + "'失败"));
                } else {
                    emitter.onNext(new UpStringResult.UpSuccessResult("断开设备'" + finalDeviceId + "'成功"));
                }

                emitter.onComplete();
            }
        }).flatMap(new Function<UpDeviceResult<String>, ObservableSource<UpDeviceResult<String>>>() {
            @Override
            public ObservableSource<UpDeviceResult<String>> apply(
                    UpDeviceResult<String> deferred) throws Exception {
                // With two listeners on one device, detaching the first returns the local success
                // result and keeps the toolkit attachment; only the second detach reaches the
                // toolkit.
                if (deferred.isSuccessful() && DefaultDeviceBroker.this.reportListener.isEmpty(deviceId)) {
                    if (withoutConnect) {
                        return DefaultDeviceBroker.this.toolkit.detachDeviceWithoutConnect(deviceId);
                    }
                    return DefaultDeviceBroker.this.toolkit.detachDevice(deviceId);
                }
                // Either the local failure, or the local success when other listeners still need
                // the device.
                return Observable.just(deferred);
            }
        });
    }

    /**
     * Like every getter below, it blocks the calling thread with blockingSingle until the
     * toolkit's observable emits. Any exception, including an observable that is empty or emits
     * more than one item, is printed and gives the default: null here.
     */
    public UpDeviceBaseInfo getDeviceBaseInfo(String deviceId) {
        UpDeviceBaseInfo baseInfo = null;
        try {
            // Only a successful result's extra data is used; a failed result gives the null
            // default.
            UpDeviceResult<UpDeviceBaseInfo> deferred = this.toolkit.getDeviceBaseInfo(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                baseInfo = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseInfo;
    }

    public UpDeviceConnection getDeviceConnection(String deviceId) {
        UpDeviceConnection status = null;
        try {
            UpDeviceResult<UpDeviceConnection> deferred = this.toolkit.getDeviceConnection(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                status = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Defaults to OFFLINE rather than null, so callers and the attach snapshot always get a value
     * even when the query fails.
     */
    public UpDeviceRealOnline getDeviceOnlineStatus(String deviceId) {
        UpDeviceRealOnline status = UpDeviceRealOnline.OFFLINE;
        try {
            UpDeviceResult<UpDeviceRealOnline> deferred = this.toolkit.getDeviceOnlineStatus(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                status = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Same pattern as the first online query, with OFFLINE of the V2 type as the default.
     */
    public UpDeviceRealOnlineV2 getDeviceOnlineV2Status(String deviceId) {
        UpDeviceRealOnlineV2 status = UpDeviceRealOnlineV2.OFFLINE;
        try {
            UpDeviceResult<UpDeviceRealOnlineV2> deferred = this.toolkit.getDeviceOnlineV2Status(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                status = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<UpDeviceBaseInfo> getSubDevBaseInfoList(String deviceId) {
        List<UpDeviceBaseInfo> baseInfo = null;
        try {
            UpDeviceResult<List<UpDeviceBaseInfo>> deferred = this.toolkit.getSubDevBaseInfoList(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                baseInfo = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseInfo;
    }

    /**
     * A null result here makes notifyOnAttach fall back to the local device cache.
     */
    @Override
    public List<UpDeviceAttribute> getDeviceAttributeList(String deviceId) {
        List<UpDeviceAttribute> attributes = null;
        try {
            UpDeviceResult<List<UpDeviceAttribute>> deferred = this.toolkit.getDeviceAttributeList(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                attributes = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attributes;
    }

    public List<UpDeviceCaution> getDeviceCautionList(String deviceId) {
        List<UpDeviceCaution> cautions = null;
        try {
            UpDeviceResult<List<UpDeviceCaution>> deferredResult = this.toolkit.getDeviceCautionList(deviceId).blockingSingle();
            if (deferredResult.isSuccessful()) {
                cautions = deferredResult.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cautions;
    }

    /**
     * Boxed Integer so that null can mean no code was obtained.
     */
    public Integer getFaultInformationStateCode(String deviceId) {
        Integer faultInformationCode = null;
        try {
            UpDeviceResult<Integer> deferred = this.toolkit.getFaultInformationStateCode(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                faultInformationCode = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faultInformationCode;
    }

    public UpDeviceControlState getDeviceControlState(String deviceId) {
        UpDeviceControlState controlState = null;
        try {
            UpDeviceResult<UpDeviceControlState> deferred = this.toolkit.getDeviceControlState(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                controlState = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return controlState;
    }


    public UpDeviceConnection getBleState(String deviceId) {
        UpDeviceConnection result = null;
        try {
            UpDeviceResult<UpDeviceConnection> deviceResult
                    = this.toolkit.getDeviceBleState(deviceId).blockingSingle();
            if (deviceResult.isSuccessful()) {
                result = deviceResult.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public DeviceNetworkLevel getDeviceNetQualityLevel(String deviceId) {
        DeviceNetworkLevel networkLevel = null;
        try {
            UpDeviceResult<DeviceNetworkLevel> deferred = this.toolkit.getNetworkQualityLevel(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                networkLevel = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkLevel;
    }

    public UpDeviceSleepState getDeviceSleepState(String deviceId) {
        UpDeviceSleepState sleepState = null;
        try {
            UpDeviceResult<UpDeviceSleepState> deferred = this.toolkit.getDeviceSleepState(deviceId).blockingSingle();
            if (deferred.isSuccessful()) {
                sleepState = deferred.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sleepState;
    }

    public UpDeviceOfflineCause getDeviceOfflineCause(String deviceId) {
        UpDeviceOfflineCause offlineCause = UpDeviceOfflineCause.NONE;
        try {
            UpDeviceResult<UpDeviceOfflineCause> deviceResult
                    = this.toolkit.getDeviceOfflineCause(deviceId).blockingSingle();
            if (deviceResult.isSuccessful()) {
                offlineCause = deviceResult.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlineCause;
    }

    /**
     * Primitive return: if a successful result carries a null Integer, unboxing throws, the catch
     * prints it, and the method returns 0.
     */
    public int getDeviceOfflineDays(String deviceId) {
        int offlineDays = 0;
        try {
            UpDeviceResult<Integer> deviceResult
                    = this.toolkit.getDeviceOfflineDays(deviceId).blockingSingle();
            if (deviceResult.isSuccessful()) {
                offlineDays = deviceResult.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offlineDays;
    }

    /**
     * Falls back to UN_CONFIGURABLE when the query fails or throws.
     */
    public UpDeviceOnlyConfigState getDeviceOnlyConfig(String deviceId) {
        UpDeviceOnlyConfigState onlyConfigStatus = UpDeviceOnlyConfigState.UN_CONFIGURABLE;
        try {
            UpDeviceResult<UpDeviceOnlyConfigState> deviceResult
                    = this.toolkit.getDeviceOnlyConfigState(deviceId).blockingSingle();
            if (deviceResult.isSuccessful()) {
                onlyConfigStatus = deviceResult.getExtraData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onlyConfigStatus;
    }

    /**
     * Unlike notifyOnAttach, this notifies every listener registered for the device and sends only
     * base info and attributes, with no cache fallback or null base info check.
     */
    public void notifyDevicePrepared(String deviceId) {
        List<UpDeviceReportListener> deviceListeners = this.reportListener.get(deviceId);
        this.notification.notifyAttributesChange(this.getDeviceBaseInfo(deviceId), this.getDeviceAttributeList(deviceId), deviceListeners);
    }

}
