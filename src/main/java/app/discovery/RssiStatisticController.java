/*
 * Averages recent RSSI samples per device temporary id and turns each average into BLE and QC
 * signal levels and discovery flags. addRssi starts a repeating timer if needed and pushes each
 * negative sample into a six-slot BoundedQueue. The timer runs calculateAllAverages, which calls
 * the listener only when a device's QC or BLE level changed. calculateAvgRssi runs the same
 * calculation for one device without notifying. stop cancels the timer and clears the queues and
 * flags, and start and addRssi do nothing while both RSSI strategies are off.
 */
package app.discovery;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Timer;
import com.galdarix.library.sumhttp.api.StrategyHelper;
import com.galdarix.uhome.usdk.base.api.BLERSSIStrategy;
import com.galdarix.uhome.usdk.base.api.BLESignalLevel;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.QCDeviceController;
import com.galdarix.uhome.usdk.base.api.QCRSSIStrategy;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * @brief Rssi统计控制类
 */
public class RssiStatisticController implements RssiController {

    public Timer timer;
    public static final String TAG = "RssiStatisticController";

    /**
     * One queue per temporary id, so only the last six samples feed each average.
     */
    public final Map<String, BoundedQueue> rssiQueues = new ConcurrentHashMap<>(); // 容量为6的队列
    /**
     * Absent entries in either flag map count as discovered in isBleDiscovered and isQcDiscovered.
     */
    public final Map<String, Boolean> bleDiscoveryFlags = new ConcurrentHashMap<>();
    public final Map<String, Boolean> qcDiscoveryFlags = new ConcurrentHashMap<>();

    public DeviceInfoListener listener;
    /**
     * Both change fields are shared by all devices: each calculation overwrites them, so they
     * describe the device calculated most recently.
     */
    public boolean qcSignalChanged;
    public boolean bleSignalChanged;

    @Override
    public void start() {

        if (isRssiStrategyDisabled()) {
            uSDKLogger.d("%s: BLERSSIStrategy disable", TAG);
            return;
        }
        ensureTimerRunning();
    }

    @Override
    public void removeRssi(String devTempId) {
        // Only the sample queue is dropped; the discovery flags for the id stay.
        if (TextUtils.isEmpty(devTempId)) {
            uSDKLogger.d("removeRssi error with null deviceId");
            return;
        }
        if (!rssiQueues.containsKey(devTempId)) {
            return;
        }

        uSDKLogger.d("removeRssi call by %s", devTempId);
        rssiQueues.remove(devTempId);
    }

    @Override
    public void calculateAvgRssi(String devTmpId) {
        BoundedQueue queue = rssiQueues.get(devTmpId);
        if (queue == null) {
            uSDKLogger.d("bleSignalLevel: %squeue is null so return!!", devTmpId);
            return;
        }

        // force is false here, so levels and flags are updated but the listener is not called.
        calculateAndReport(devTmpId, queue, false);
    }

    public void calculateAllAverages() {
        for (Map.Entry<String, BoundedQueue> entry : rssiQueues.entrySet()) {
            String devTmpId = entry.getKey();
            BoundedQueue queue = entry.getValue();
            // Entries with a missing queue or an empty key are skipped, so the rest of the pass
            // still runs.
            if (null == queue || TextUtils.isEmpty(devTmpId)) {
                uSDKLogger.d("calculateDynamic error queue %s dev %s", queue, devTmpId);
                continue;
            }

            calculateAndReport(devTmpId, queue, true);
        }
    }

    public final void calculateAndReport(String devTmpId, BoundedQueue queue, boolean force) {
        int avgRssi;
        // Averaging works on a copy, so concurrent offers cannot disturb the loop.
        List<Integer> rssi = queue.snapshot(); // 获取当前快照
        if (rssi.size() == 0) {
            uSDKLogger.d("bleSignalLevel: %squeue size is 0 so return!!", devTmpId);
            return;
        } else {
            int sum = 0;
            for (Integer value : rssi) {
                sum += value;
            }
            // Integer division truncates toward zero: samples -60, -61, -62 and -63 sum to -246
            // and average to -61. A non-negative average is logged and skipped, and no field
            // changes.
            avgRssi = sum / rssi.size();
            if (avgRssi >= 0) {
                uSDKLogger.d("bleSignalLevel: %s avgRssi :" + avgRssi, devTmpId);
                return;
            }
        }

        // The key is tried first as a temporary id, then as a device id.
        UHomeDeviceInfo deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceTmpId(devTmpId);
        if (deviceInfo == null) {
            deviceInfo = UHomeDeviceManager.getInstance().getInfoByDeviceId(devTmpId);
            if (deviceInfo != null && uSDKLogger.isDebug()) {
                uSDKLogger.d("%s: query deviceInfo with deviceId %s", TAG, deviceInfo);
            }
        }
        if (deviceInfo == null) {
            uSDKLogger.w("%s: query deviceInfo is null by devTempId = %s", TAG, devTmpId);
            return;
        }

        ConfigurableDeviceInfo configInfo = deviceInfo.getConfigurableInfo();
        configInfo.setAvgRssi(avgRssi);
        updateDiscoveryFlags(devTmpId, avgRssi);

        // Both refreshes are stored in locals before the test, so the QC and BLE levels are both
        // updated even when one already changed.
        boolean qcChange = refreshQcSignalLevel(deviceInfo.getQCDeviceInfo().getQCDeviceController(), avgRssi);
        boolean bleChange = updateBleSignalLevel(devTmpId, avgRssi, configInfo);

        if (force && (qcChange || bleChange)) {
            notifyListener(deviceInfo);
        }
    }

    public final void updateDiscoveryFlags(String devTempId, int avgRssi) {
        int bleThreshold = StrategyHelper.getBLERSSIStrategy().getBleDiscoverDevBefore30MinsRSSI();
        // A threshold is applied only when it is negative; otherwise the device's flag keeps its
        // earlier value or stays absent. For example, a threshold of -80 gives true for an average
        // of -75 and false for -85.
        if (bleThreshold < 0) {
            bleDiscoveryFlags.put(devTempId, avgRssi >= bleThreshold);
        }

        int qcThreshold = StrategyHelper.getQCRSSIStrategy().getQcDiscoverDevBefore30MinsRSSI();
        if (qcThreshold < 0) {
            qcDiscoveryFlags.put(devTempId, avgRssi >= qcThreshold);
        }

        uSDKLogger.d("%s: dev<%s> isBleDiscovery = %s, isQcDiscovery = %s, avgRssi = %d",
                TAG,
                devTempId,
                bleDiscoveryFlags.get(devTempId),
                qcDiscoveryFlags.get(devTempId),
                avgRssi);
    }

    /**
     * 计算信号强度值并判断信号强度是否变化
     *
     * @param devTmpId     设备临时 Id
     * @param averageRssi  平均信号强度
     * @param configInfo   设备配置信息
     * @return 设备信号强度是否变化
     */
    public boolean updateBleSignalLevel(String devTmpId, int averageRssi, ConfigurableDeviceInfo configInfo) {

        // With both strategies off, the stored level and bleSignalChanged are left untouched.
        if (isRssiStrategyDisabled()) {
            return false;
        }

        int beforeLevel = configInfo.getBleSignalLevel();
        // A change means the BLESignalLevel bucket of the average differs from the stored level,
        // and only then is the new level written.
        int afterLevel = BLESignalLevel.of(averageRssi).getSignalLevel();
        bleSignalChanged = beforeLevel != afterLevel;

        if (bleSignalChanged) {
            configInfo.setBleSignalLevel(afterLevel);
            uSDKLogger.d(
                    "%s: devTempId %s, avgRssi = %d, origin = %d, now = %d",
                    TAG, devTmpId, averageRssi, beforeLevel, afterLevel
            );
        }

        return bleSignalChanged;
    }

    /**
     * 刷新 QC 设备信号值
     *
     * @param qcController QC 设备控制器
     * @param averageRssi  设备平均信号强度
     * @return 设备信号是否变化
     */
    public boolean refreshQcSignalLevel(QCDeviceController qcController, int averageRssi) {
        // A null controller counts as no change.
        qcSignalChanged = qcController != null && qcController.refreshSignalLevel(averageRssi);
        return qcSignalChanged;
    }

    public final void notifyListener(UHomeDeviceInfo deviceInfo) {
        DeviceInfoListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onDeviceInfo(deviceInfo);
        }
    }

    @Override
    public void setListener(DeviceInfoListener listener) {
        this.listener = listener;
    }

    public final Timer scheduleTimer(long timeMs) {
        // Schedules calculateAllAverages with an initial delay of 0 and a delay of timeMs
        // milliseconds. The returned future is wrapped in a Timer, so ensureTimerRunning and stop
        // can check and cancel it.
        return new Timer(uSDKAsyncTask.scheduleWithFixedDelayToFuture(this::calculateAllAverages, 0L, timeMs, TimeUnit.MILLISECONDS));
    }

    /**
     * 将 RSSI 加入队列
     *
     * @param devTempId 设备临时 Id
     * @param rssi      信号强度
     */
    @Override
    public void addRssi(String devTempId, int rssi) {

        if (isRssiStrategyDisabled()) {
            uSDKLogger.d("bleSignalLevel: %sisRssiStrategyDisable", devTempId);
            return;
        }

        // The timer is ensured before the sample check, so even a rejected sample starts the
        // timer.
        ensureTimerRunning();
        // Valid RSSI is negative; 0 or above is logged and dropped.
        if (rssi >= 0) {
            uSDKLogger.d("bleSignalLevel: %s rssi error:" + rssi, devTempId);
            return;
        }

        BoundedQueue rssiQueue = rssiQueues.get(devTempId);
        // Double-checked creation under this lock stops two first samples for the same id from
        // each installing a queue and losing one of them.
        if (rssiQueue == null) {
            synchronized (this) {
                rssiQueue = rssiQueues.get(devTempId);
                if (rssiQueue == null) {
                    rssiQueue = new BoundedQueue(6);
                    rssiQueues.put(devTempId, rssiQueue);
                }
            }
        }

        rssiQueue.offer(rssi);
    }

    public final boolean isRssiStrategyDisabled() {
        // Counts as disabled only when neither the BLE nor the QC strategy is in use.
        return !StrategyHelper.isUseBLERSSIStrategy() && !StrategyHelper.isUseQCRSSIStrategy();
    }

    public final long getCalculateInterval() {
        BLERSSIStrategy bleRSSIStrategy = StrategyHelper.getBLERSSIStrategy();
        QCRSSIStrategy qcrssiStrategy = StrategyHelper.getQCRSSIStrategy();

        // The QC interval is used whenever a QC strategy object exists, even if only BLE is
        // enabled. A value of 0 or less falls back to 500 ms.
        long interval = qcrssiStrategy != null ?
            qcrssiStrategy.getQcRSSIAvgValueCalculateInterval() :
            bleRSSIStrategy.getBleRSSIAvgValueCalculateInterval();

        // 策略未给出有效间隔时使用默认值
        if (interval <= 0) {
            interval = 500L;
        }

        return interval;
    }

    public final void ensureTimerRunning() {
        Timer timerValue = timer;
        // Fast path without locking; the re-check under the lock keeps two callers from scheduling
        // two timers.
        if (timerValue != null && timerValue.isTicking()) {
            return;
        }

        // A new timer is scheduled when none is stored or the stored one has stopped ticking.
        if (timerValue == null || !timerValue.isTicking()) {
            synchronized (this) {
                timerValue = timer;
                if (timerValue == null || !timerValue.isTicking()) {
                    timer = scheduleTimer(getCalculateInterval());
                }
            }
        }
    }

    @Override
    public void stop() {

        // With no stored timer, stop returns early and leaves the queues and flags as they are.
        Timer timerValue = timer;
        if (timerValue == null) {
            return;
        }

        if (timerValue.isTicking()) {
            timerValue.cancel();
        }

        timer = null;
        rssiQueues.clear();
        qcDiscoveryFlags.clear();
        bleDiscoveryFlags.clear();
    }

    /**
     * 异步版本调用
     */
    @Override
    public boolean isQcSignalChanged() {
        return qcSignalChanged;
    }

    /**
     * 异步版本调用
     */
    @Override
    public boolean isBleSignalChanged() {
        return bleSignalChanged;
    }

    @Override
    public boolean isQcDiscovered(String devTmpId) {
        Boolean isQcDiscovery = qcDiscoveryFlags.get(devTmpId);
        // Unknown ids default to discovered.
        return isQcDiscovery == null || isQcDiscovery;
    }

    @Override
    public boolean isBleDiscovered(String devTmpId) {
        Boolean isBleDiscovery = bleDiscoveryFlags.get(devTmpId);
        return isBleDiscovery == null || isBleDiscovery;
    }
}
