/*
 * Batches device reports for one family and delivers them, as maps from device id to
 * DeviceAttributeModel, to a single UpDeviceChangedListener on the main thread.
 * setDeviceChangedListener sets the family id together with the listener. onDeviceReport filters
 * reports by event code and then by family. onDeviceChange asks UpDeviceFlowManager, given the
 * seconds counted by startFlowTimer, whether to send at once on a single-thread pipeline or to
 * cache in deviceInfos for the one-second sampled subject. Both paths, and the release flush,
 * empty deviceInfos through moveAllMsgToNewMap. Release also clears the family, which stops
 * batching until a new family is set.
 */
package com.galdarix.uhome.uplus.plugin.updeivceplugin.action;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.UpDeviceFlowManager;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.listener.UpDeviceChangedListener;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.DeviceAttributeModel;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.model.UpDeviceAttributeReportMode;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.Log;
import com.galdarix.uhome.uplus.plugin.updeivceplugin.utils.StringsUtil;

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
 * <p>
 * 即：1秒内上报设备属性进行一次攒包，然后通知给监听器
 */

public class BatchDeviceStatuesManager implements UpDeviceListener {

    //流量监控已等待的秒数
    private volatile int currentMonitorWaitingTime = 0;
    //检测定时器只设置一次的标记位
    private AtomicBoolean isSetTimer = new AtomicBoolean(false);

    /**
     * Pending reports keyed by device id. A newer report for an id overwrites the older one, so
     * each batch carries only the latest state per device.
     */
    private Map<String, UpDevice> deviceInfos = new ConcurrentHashMap<>();
    /**
     * Assigned only in the constructor. Each cached report pushes the live cache map into it as a
     * signal for the sampled pipeline.
     */
    private PublishSubject<Map<String, UpDevice>> subject;
    /**
     * Reports reach onDeviceChange from onDeviceReport only when the device's family id equals
     * this value. While it is null or blank, all such reports are dropped.
     */
    private String cachedFamilyId;
    private UpDeviceChangedListener deviceChangedListener;

    public BatchDeviceStatuesManager() {
        if (subject == null) {
            subject = PublishSubject.create();
            // At most one signal per 1000 ms window gets through, so many reports within one
            // second produce a single drain and a single listener call. A drain that finds
            // nothing, for example because an immediate dispatch already emptied the cache, is
            // filtered out before reaching the main thread.
            subject.sample(1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .map(stringUpDeviceConcurrentHashMap -> moveAllMsgToNewMap())
                    .filter(devAttrsMap -> devAttrsMap.size() > 0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(devAttrsMap -> dispatchDeviceMessage(devAttrsMap), e -> e.printStackTrace());
        }
    }

    /**
     * Synchronously flushes whatever is cached on the caller's thread. It then clears the family
     * id, so later reports from onDeviceReport are dropped until setDeviceChangedListener supplies
     * a family again.
     */
    void dispatchAllMessageBeforeRelease() {
        ConcurrentHashMap<String, DeviceAttributeModel> devAttrsMap = moveAllMsgToNewMap();
        dispatchDeviceMessage(devAttrsMap);
        cachedFamilyId = null;
    }

    /**
     * Builds an attribute model for each cached device, removing each entry it has read. Entries
     * with a null key or value are skipped and are still removed.
     */
    private ConcurrentHashMap<String, DeviceAttributeModel> moveAllMsgToNewMap() {
        ConcurrentHashMap<String, DeviceAttributeModel> devAttrsMap = new ConcurrentHashMap<>();
        if (deviceInfos != null) {
            for (Map.Entry<String, UpDevice> device : deviceInfos.entrySet()) {
                // Removes only when the entry still maps to the value read. If report r2 for
                // device B replaced r1 after iteration read r1, then r1 is sent in this batch and
                // r2 waits for the next drain.
                deviceInfos.remove(device.getKey(), device.getValue());
                if (device.getKey() == null || device.getValue() == null) {
                    Log.logger().info("BatchDeviceStatuesManager moveAllMsgToNewMap device error");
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
        // Six event codes are batched directly; every other code is passed to deviceReport.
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
     * Six more codes are batched. Codes in neither list are dropped.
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

    /**
     * 设备数据攒包
     *
     * @param device 设备信息
     */
    private void batchMergeDeviceChange(UpDevice device) {
        //根据设备的family判断，决定是否更新该设备的状态
        if (!StringsUtil.isNullOrBlank(cachedFamilyId)) {
            // The family id is read from the device through DeviceHelper. A device from any other
            // family is dropped without a log entry.
            String familyId = DeviceHelper.getDeviceFamilyId(device);
            if (cachedFamilyId.equals(familyId)) {
                // onDeviceChange is public, and calling it directly skips this family check.
                onDeviceChange(device);
            }
        }
    }

    /**
     * 攒包方法
     *
     * @param device 设备信息
     */
    public void onDeviceChange(UpDevice device) {
        if (device == null || device.deviceId() == null || device.deviceId().isEmpty()) {
            Log.logger().info("BatchDeviceStatuesManager onDeviceChange device is null");
            return;
        }

        // The mode is looked up per report from the seconds counted so far, so whether a report is
        // immediate or batched can change while the instance is alive.
        UpDeviceAttributeReportMode currentFlowCtlWay =
                UpDeviceFlowManager.getInstance().checkAttributeReportMode(currentMonitorWaitingTime);

        if (UpDeviceAttributeReportMode.REPORT_IN_REAL_TIME == currentFlowCtlWay) {
            //实时发送属性状态
            String deviceId = device.deviceId();
            Log.logger().info("BatchDeviceStatuesManager onDeviceChange immediate deviceId {}", deviceId);
            // Runs asynchronously and takes any cached reports along in the same batch.
            dispatchAttributeImmediate(deviceId, device);

        } else {
            //缓存，待之间发送
            if (deviceInfos == null) {
                deviceInfos = new ConcurrentHashMap<>();
            }
            String deviceId = device.deviceId();
            // Overwrites any pending report for the same device id.
            deviceInfos.put(deviceId, device);
            Log.logger().info("BatchDeviceStatuesManager onDeviceChange add cache,deviceId={}", deviceId);
            if (subject != null) {//如果已有实例，直接推送给订阅者
                Log.logger().info("BatchDeviceStatuesManager onDeviceChange,all cache deviceInfos.size={}", deviceInfos.size());
                // The live map is pushed. The sampled pipeline ignores its contents and drains
                // deviceInfos when the window closes.
                subject.onNext(deviceInfos);
            }
        }
    }

    /**
     * 根据家庭，设置设备状态变化监听器
     *
     * @param cachedFamilyId 需要监听的家庭Id
     */
    public void setDeviceChangedListener(String cachedFamilyId, UpDeviceChangedListener deviceChangedListener) {
        // Family and listener are replaced together. A null or blank family stops reports from
        // onDeviceReport even when a listener is set.
        this.cachedFamilyId = cachedFamilyId;
        this.deviceChangedListener = deviceChangedListener;
    }


    /**
     * 设备状态变化发送给监听器
     *
     * @param devAttrsMap 设备属性状态Map
     */
    private void dispatchDeviceMessage(Map<String, DeviceAttributeModel> devAttrsMap) {
        // A null or empty batch only logs an error. A non-empty batch with no listener set is
        // discarded and not re-cached.
        if (devAttrsMap == null || devAttrsMap.isEmpty()) {

            Log.logger().error("BatchDeviceStatuesManager dispatchDeviceMessage data is empty");

        } else {
            if (deviceChangedListener != null) {

                Log.logger().info("BatchDeviceStatuesManager dispatchDeviceMessage normal,devAttrsMap.DeviceId{}", devAttrsMap.keySet());

                deviceChangedListener.onDeviceChanged(devAttrsMap);
            }
        }
    }

    /**
     * 启动流量控制计算器
     */
    public void startFlowTimer() {
        Log.logger().info("BatchDeviceStatuesManager startFLowTimer isSetTimer {}",isSetTimer);
        // After the first call has set the flag, later calls return here without starting another
        // timer.
        if (isSetTimer.get()) {
            return;
        } else {
            isSetTimer.set(true);
        }
        // Eleven one-second ticks, then completion. Each tick adds one, taking the count from 0 to
        // 11, where it stays because nothing resets it.
        Observable.interval(1L, TimeUnit.SECONDS)
                .take(11L)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                        Log.logger().info("BatchDeviceStatuesManager timer onNext currentMonitorWaitingTime {}",currentMonitorWaitingTime);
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

                        Log.logger().info("BatchDeviceStatuesManager timer onComplete");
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
        // Schedulers.single queues every immediate dispatch on one shared thread, so their cache
        // drains run one after another. The resulting batch is delivered on the main thread.
        Observable.create(new ObservableOnSubscribe<Map<String, DeviceAttributeModel>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, DeviceAttributeModel>> emitter) throws Exception {
                // An empty cache means only this device is sent. Otherwise the device joins the
                // cache and everything cached is drained, so earlier reports for other devices
                // leave in this batch, and a stale one for the same id is replaced.
                if (deviceInfos == null || deviceInfos.isEmpty()) {
                    Log.logger().info("BatchDeviceStatuesManager onDeviceChange dispatch immediate");
                    Map<String, DeviceAttributeModel> devAttrsMap = new HashMap<>();
                    devAttrsMap.put(deviceId, DeviceAttributeModel.createByUpDevice(device));
                    emitter.onNext(devAttrsMap);
                } else {
                    Log.logger().info("BatchDeviceStatuesManager onDeviceChange dispatch cache attribute");
                    deviceInfos.put(deviceId, device);
                    ConcurrentHashMap<String, DeviceAttributeModel> devAttrsMap = moveAllMsgToNewMap();
                    emitter.onNext(devAttrsMap);
                }
                //记录设备本次的上报
                UpDeviceFlowManager.getInstance().recordDeviceReport(deviceId);
                // Completes after a single batch, and after the report has been recorded on either
                // branch.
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
