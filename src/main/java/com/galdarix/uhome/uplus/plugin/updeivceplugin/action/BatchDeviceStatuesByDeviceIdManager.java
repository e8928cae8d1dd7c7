/*
 * Collects device reports from the device layer and forwards them, as maps from device id to
 * DeviceAttributeModel, to one UpDeviceChangedListener on the main thread. onDeviceReport filters
 * reports by event code. onDeviceChange then asks UpDeviceFlowManager, given the seconds counted
 * by startFlowTimer, whether to send at once or batch. Real-time reports are sent through a
 * single-thread pipeline that also flushes anything cached. Batched reports wait in deviceInfos
 * until the one-second sampled subject drains them. deviceInfos is the state shared by the
 * immediate path, the sampled path and the release flush, and each of them empties it through
 * moveAllMsgToNewMap.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.UpDeviceFlowManager;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.UpDeviceChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.UpDeviceAttributeReportMode;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听所有设备属性变化的通知实现类
 *
 */

public class BatchDeviceStatuesByDeviceIdManager implements UpDeviceListener {

    /**
     * Seconds counted by startFlowTimer and passed to UpDeviceFlowManager on each report to choose
     * the report mode. It starts at 0, and each of the timer's eleven ticks adds one, so it ends
     * at 11 and stays there.
     */
    private volatile int currentMonitorWaitingTime = 0;
    /**
     * Set by the first startFlowTimer call so that later calls return without starting a second
     * timer.
     */
    private AtomicBoolean isSetTimer = new AtomicBoolean(false);

    /**
     * Pending reports keyed by device id. A later report for the same id replaces the earlier one,
     * so a batch holds only the newest state of each device.
     */
    private Map<String, UpDevice> deviceInfos = new ConcurrentHashMap<>();
    /**
     * Emits one signal per cached report. The value it carries is not used, because the sampled
     * pipeline reads deviceInfos itself when it drains.
     */
    private final PublishSubject<Map<String, UpDevice>> subject = PublishSubject.create();
    private UpDeviceChangedListener deviceChangedListener;
    public BatchDeviceStatuesByDeviceIdManager() {
        // sample passes on at most one signal per 1000 ms window. A burst of, for example, 30
        // reports within one second therefore gives one drain and one listener call, with at most
        // one entry per device. A window with no report emits nothing. A drain that finds the
        // cache already emptied, for example by an immediate dispatch, is filtered out before the
        // main-thread dispatch.
        subject.sample(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(stringUpDeviceConcurrentHashMap -> moveAllMsgToNewMap())
                .filter(devAttrsMap -> devAttrsMap.size() > 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(devAttrsMap -> dispatchDeviceMessage(devAttrsMap), e -> e.printStackTrace());
    }

    /**
     * Drains and dispatches the cache synchronously on the caller's thread, so reports still
     * waiting for the next sample tick are delivered. If the cache is empty, the only effect is
     * the error logged in dispatchDeviceMessage.
     */
    void dispatchAllMessageBeforeRelease() {
        ConcurrentHashMap<String, DeviceAttributeModel> devAttrsMap = moveAllMsgToNewMap();
        dispatchDeviceMessage(devAttrsMap);
    }

    /**
     * Builds an attribute model for each cached device, removing each entry as it is taken, so a
     * report cached meanwhile stays for the next drain. Entries with a null key or value are skipped.
     */
    private ConcurrentHashMap<String, DeviceAttributeModel> moveAllMsgToNewMap() {
        ConcurrentHashMap<String, DeviceAttributeModel> devAttrsMap = new ConcurrentHashMap<>();
        if (deviceInfos != null) {
            for (Map.Entry<String, UpDevice> device : deviceInfos.entrySet()) {
                // The two-argument remove deletes only if the entry still holds the value just
                // read. Example: device A is read as report r1, and r2 replaces it before this
                // line runs. r1 is built into this batch and r2 stays cached for the next drain.
                deviceInfos.remove(device.getKey(), device.getValue());
                if (device.getKey() == null || device.getValue() == null) {
                    Log.logger().info("BatchDeviceStatuesByDeviceIdManager moveAllMsgToNewMap device error");
                    continue;
                }
                DeviceAttributeModel deviceAttrList = DeviceAttributeModel.createByUpDevice(device.getValue());
                devAttrsMap.put(device.getKey(), deviceAttrList);
            }
        }
        return devAttrsMap;
    }

    @Override
    public void onDeviceReport(int code, UpDevice device) {
        // These six codes go straight to batching; every other code is checked again in
        // deviceReport.
        switch (code) {
            case EVENT_DEVICE_STATE_CHANGE:
            case EVENT_DEVICE_INFO_CHANGE:
            case EVENT_CONNECTION_CHANGE:
            case EVENT_ATTRIBUTES_CHANGE:
            case EVENT_DEVICE_CAUTION:
            case EVENT_REAL_ONLINE_CHANGE:
                batchMergeDeviceChange(device);
                break;
            default:
                deviceReport(code, device);
                break;
        }
    }

    /**
     * Six further codes are also batched. A code in neither list is ignored.
     */
    private void deviceReport(int code, UpDevice device) {
        switch (code) {
            case EVENT_REAL_ONLINE_V2_CHANGE:
            case EVENT_NETWORK_QUALITY_CHANGE:
            case EVENT_BLE_STATE_CHANGE:
            case EVENT_SLEEP_STATE_CHANGE:
            case EVENT_CONTROL_STATE_CHANGE:
            case EVENT_OFFLINE_CAUSE_CHANGE:
                batchMergeDeviceChange(device);
                break;
            default:
                break;
        }
    }

    private void batchMergeDeviceChange(UpDevice device) {
        onDeviceChange(device);
    }

    public void onDeviceChange(UpDevice device) {
        if (device == null || device.deviceId() == null || device.deviceId().isEmpty()) {
            Log.logger().info("BatchDeviceStatuesByDeviceIdManager onDeviceChange device is null");
            return;
        }

        // The mode is chosen per report from the elapsed seconds, so one device can be sent
        // immediately at one moment and batched at another.
        UpDeviceAttributeReportMode currentFlowCtlWay =
                UpDeviceFlowManager.getInstance().checkAttributeReportMode(currentMonitorWaitingTime);

        if (UpDeviceAttributeReportMode.REPORT_IN_REAL_TIME == currentFlowCtlWay) {
            //实时发送属性状态
            String deviceId = device.deviceId();
            Log.logger().info("BatchDeviceStatuesByDeviceIdManager onDeviceChange immediate deviceId {}", deviceId);
            // Sending is asynchronous, and any cached reports go out in the same batch as this
            // one.
            dispatchAttributeImmediate(deviceId, device);

        } else {
            //缓存，待之间发送
            if (deviceInfos == null) {
                deviceInfos = new ConcurrentHashMap<>();
            }
            String deviceId = device.deviceId();
            deviceInfos.put(deviceId, device);
            Log.logger().info("BatchDeviceStatuesByDeviceIdManager onDeviceChange add cache,deviceId={}", deviceId);
            if (subject != null) {//如果已有实例，直接推送给订阅者
                Log.logger().info("BatchDeviceStatuesByDeviceIdManager onDeviceChange,all cache deviceInfos.size={}", deviceInfos.size());
                // Passes the live map. Only the fact that a signal arrives within the sampling
                // window matters, not what the map holds at that moment.
                subject.onNext(deviceInfos);
            }
        }
    }

    public void setDeviceChangedListener(UpDeviceChangedListener deviceChangedListener) {
        this.deviceChangedListener = deviceChangedListener;
    }

    /**
     * 设备状态变化发送给监听器
     *
     * @param devAttrsMap 设备属性状态Map
     */
    private void dispatchDeviceMessage(Map<String, DeviceAttributeModel> devAttrsMap) {
        // A null or empty batch is logged as an error and dropped. If no listener is set, a
        // non-empty batch is dropped without logging and is not put back into the cache.
        if (devAttrsMap == null || devAttrsMap.isEmpty()) {

            Log.logger().error("BatchDeviceStatuesByDeviceIdManager dispatchDeviceMessage data is empty");

        } else {
            if (deviceChangedListener != null) {

                Log.logger().info("BatchDeviceStatuesByDeviceIdManager dispatchDeviceMessage normal,devAttrsMap.DeviceId{}", devAttrsMap.keySet());

                deviceChangedListener.onDeviceChanged(devAttrsMap);
            }
        }
    }

    /**
     * 启动流量控制计算器
     */
    public void startFlowTimer() {
        Log.logger().info("BatchDeviceStatuesByDeviceIdManager startFLowTimer isSetTimer {}",isSetTimer);
        // Once the flag is set, repeat calls return here and no further timer is started.
        if (isSetTimer.get()) {
            return;
        } else {
            isSetTimer.set(true);
        }
        // Ticks once per second for eleven ticks and then completes. Nothing resets the count, so
        // from about eleven seconds on, UpDeviceFlowManager always receives 11 from this instance.
        Observable.interval(1L, TimeUnit.SECONDS)
                .take(11L)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                        Log.logger().info("BatchDeviceStatuesByDeviceIdManager timer onNext currentMonitorWaitingTime {}",currentMonitorWaitingTime);
                        if (currentMonitorWaitingTime <= 10) {
                            currentMonitorWaitingTime++;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                        Log.logger().info("BatchDeviceStatuesByDeviceIdManager timer onComplete");
                    }
                });

    }

    /**
     * 立即发送设备状态，若有缓存则连同缓存一起发送
     *
     * @param deviceId 设备Id
     * @param device   设备信息
     */
    private void dispatchAttributeImmediate(String deviceId, UpDevice device) {
        // Schedulers.single runs immediate dispatches one after another on one shared thread, so
        // two real-time reports never drain the cache in parallel on this path. The listener is
        // then called on the main thread.
        Observable.create(new ObservableOnSubscribe<Map<String, DeviceAttributeModel>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, DeviceAttributeModel>> emitter) throws Exception {
                // With nothing cached, only this device is sent. Otherwise this device is added to
                // the cache and the whole cache is drained, so other devices' cached reports go
                // out in the same batch, and a cached report with the same id is replaced by this
                // newer one.
                if (deviceInfos == null || deviceInfos.isEmpty()) {
                    Log.logger().info("BatchDeviceStatuesByDeviceIdManager onDeviceChange dispatch immediate");
                    Map<String, DeviceAttributeModel> devAttrsMap = new HashMap<>();
                    devAttrsMap.put(deviceId, DeviceAttributeModel.createByUpDevice(device));
                    emitter.onNext(devAttrsMap);
                } else {
                    Log.logger().info("BatchDeviceStatuesByDeviceIdManager onDeviceChange dispatch cache attribute");
                    deviceInfos.put(deviceId, device);
                    ConcurrentHashMap<String, DeviceAttributeModel> devAttrsMap = moveAllMsgToNewMap();
                    emitter.onNext(devAttrsMap);
                }
                //记录设备本次的上报
                UpDeviceFlowManager.getInstance().recordDeviceReport(deviceId);
                // The report is recorded with UpDeviceFlowManager on both branches, after the
                // batch has been handed to the main-thread dispatch.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.single())//切到单线程池中执行数据刷入
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, DeviceAttributeModel>>() {
                    @Override
                    public void accept(Map<String, DeviceAttributeModel> deviceAttrs) throws Exception {
                        dispatchDeviceMessage(deviceAttrs);
                    }
                });
    }
}
