/*
 * Runs one BLE scan for a single Bundle callback and keeps it alive. startScan stores the
 * callback, sends it STARTED and queues tryStartScan on the EventBus; stopScan sends STOPPED,
 * drops the callback and queues tryStopScan. After notifyStarted, scheduleCheck polls every
 * CHECK_INTERVAL_MS, and when nothing was recorded for SCAN_TIMEOUT_MS while the app is foreground
 * with the screen on, it stops the scan and starts it again STOP_DELAY_MS later. Starts and stops
 * go through tryStartScan/tryStopScan, which keep the shared scanning flag in line with the
 * results of startScanInternal/stopScanInternal, which a subclass supplies.
 */
package ble.scan2;

import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.mesh.api.MeshSearchTrigger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.SystemListener;
import com.galdarix.uhome.usdk.base.api.UncaughtExceptionListener;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.task.TaskState;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 蓝牙扫描控制器
 */
public class BleScanController implements SystemListener, UncaughtExceptionListener {

    /**
     * Period in milliseconds between two scheduleCheck runs.
     */
    public static final long CHECK_INTERVAL_MS = 2000;
    /**
     * Wait between the stop and the restart in scheduleRescan.
     */
    public static final long STOP_DELAY_MS = 1000;

    /**
     * Inactivity window: with no start, rescan or found device for longer than this, isScanAllowed
     * lets the check loop restart the scan.
     */
    public static final long SCAN_TIMEOUT_MS = 8000;

    /**
     * Set lazily by getInstance, which builds a BleScannerLp.
     */
    public static BleScanController instance;

    /**
     * True while a scan is taken to be running; changed only by tryStartScan and tryStopScan from
     * the results of the internal calls.
     */
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Set by setConfiguring; while true, tryStartScan refuses to start.
     */
    public final AtomicBoolean configuring = new AtomicBoolean(false);
    /**
     * Keeps the scheduleCheck loop alive: starts true, is cleared by resetScanState and set again
     * by notifyStarted.
     */
    public final AtomicBoolean running = new AtomicBoolean(true);

    /**
     * Wall-clock millis of the last start, rescan or found device; 0 after resetScanState.
     */
    public final AtomicLong lastActiveTime = new AtomicLong(0);

    /**
     * Single subscriber for the STARTED, STOPPED, FOUNDED and START_FAIL bundles; replaced by
     * startScan, cleared by stopScan.
     */
    public ICallback<Bundle> callback;

    /**
     * 蓝牙当前状态
     */
    public int bluetoothState;

    public MeshSearchTrigger meshSearchTrigger;

    /**
     * Registers for app and screen changes, uncaught exceptions and Bluetooth state changes; each
     * construction adds another registration.
     */
    public BleScanController() {
        SDKManager.getInstance().addSystemListener(this);
        AppMonitor.getSingleInstance().addUncaughtExceptionListener(this);
        BtStateNotifier.getInstance().addNotifier(this::setBluetoothState);
    }

    public void setBluetoothState(int bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    /**
     * 停止扫描
     *
     * @param cb callback
     */
    public void stopScan(ICallback<Bundle> cb) {
        if (callback == null) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        // STOPPED is sent before clearCallback, so the current callback still receives it. The
        // stop itself runs later on the EventBus, and cb gets ERR_INTERNAL whenever tryStopScan
        // returns false, including when no scan was running.
        notifyStopped();
        clearCallback();
        EventBus.getInstance().sendEvent(() -> {
            boolean result = tryStopScan();
            if (result) {
                CallbackCaller.success(cb, null);
            } else {
                CallbackCaller.failure(cb, ErrorConst.ERR_INTERNAL.toError());
            }
        });
    }

    public final boolean isScanAllowed() {
        // Example: L = 10000 and N = 18001 gives 18001 > 18000, so timeout is true; after
        // resetScanState L is 0, and any current time counts as timed out.
        long N = System.currentTimeMillis();
        long L = lastActiveTime.get();
        boolean timeout = N > SCAN_TIMEOUT_MS + L;
        if (timeout) {
            uSDKLogger.d("check timeout N = %d,L = %d", N, L);
        }
        return timeout && isForegroundAndScreenOn();
    }

    public final void notifyStarted() {
        uSDKLogger.d("BLE", "HAL", "postStarted");
        // 从 stop -> running
        running.compareAndSet(false, true);
        // Recording activity now keeps the next checks from restarting a scan that is still
        // starting.
        updateLastActiveTime();
        // notify started,then check scan
        scheduleCheck();
        Bundle params = new Bundle();
        params.setClassLoader(getClass().getClassLoader());
        params.putInt("extra.code", TaskState.STARTED.getCode());
        // Read once into a local, so a concurrent clearCallback can't null it between the check
        // and the call.
        ICallback<Bundle> cb = callback;
        if (cb != null) {
            cb.onSuccess(params);
        }
    }

    public final void notifyStopped() {
        uSDKLogger.d("BLE", "HAL", "postStopped");
        // Setting running to false makes the next scheduleCheck tick return without rescheduling,
        // which ends the polling chain.
        resetScanState();
        Bundle params = new Bundle();
        params.setClassLoader(getClass().getClassLoader());
        params.putInt("extra.code", TaskState.STOPPED.getCode());
        ICallback<Bundle> cb = callback;
        if (cb != null) {
            cb.onSuccess(params);
        }
    }

    public final void scheduleCheck() {
        EventBus.getInstance().sendEvent(() -> {
            if (!running.get()) {
                return;
            }
            // 如果允许扫描，直接重启
            if (isScanAllowed()) {
                // Also runs when no scan is active, so a scan stopped on background or screen-off
                // is started again once the app is back in front with the screen on.
                scheduleRescan();
            }
            MeshSearchTrigger trigger = meshSearchTrigger;
            if (trigger != null) {
                trigger.checkMeshScanIfNeed();
            }
            // Runs on every tick, whether or not a rescan was scheduled.
            reviseBluetoothState();
            //继续轮询
            scheduleCheck();
        }, CHECK_INTERVAL_MS);
    }

    public final void updateLastActiveTime() {
        lastActiveTime.set(System.currentTimeMillis());
    }

    /**
     * Only a stored state of 2 with a current reading of 1 is corrected: the change is dispatched
     * through the notify's handler and then stored. Other mismatches are left to the notifier and
     * the internal calls.
     */
    public final void reviseBluetoothState(){
        int newState = BluetoothUtils.getBluetoothState();
        if(2 == bluetoothState && 1 == newState){
            int originState = bluetoothState;
            BluetoothStateChangedNotify bluetoothStateChangedNotify = new BluetoothStateChangedNotify();
            bluetoothStateChangedNotify.setState(newState);
            bluetoothStateChangedNotify.getNotifyHandler().handle(bluetoothStateChangedNotify);
            setBluetoothState(newState);
            uSDKLogger.d("BLE","HAL", "revise bt state origin = %d, new = %d", originState,newState);
        }
    }

    public void setMeshSearchTrigger(MeshSearchTrigger trigger) {
        meshSearchTrigger = trigger;
    }

    public final void scheduleRescan() {
        uSDKLogger.d("Schedule rescan, try stop scan!");
        // The stop is synchronous; the restart and the new timestamp follow STOP_DELAY_MS later.
        // If the stop fails, scanning stays true and tryStartScan returns true without restarting.
        tryStopScan();
        EventBus.getInstance().sendEvent(() -> {
            tryStartScan();
            updateLastActiveTime();
        }, STOP_DELAY_MS);
    }

    public final void resetScanState() {
        lastActiveTime.set(0);
        // 从 running -> stop
        running.compareAndSet(true, false);
    }

    @Override
    public void onAppStateChanged(boolean foreground) {
        // 进后台，停止扫描
        if (!foreground && scanning.get()) {
            // Only the scan stops; the callback and the check loop stay in place.
            uSDKLogger.d("App go background, try stop scan!");
            tryStopScan();
        }
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        // 息屏，停止扫描
        if (!screenOn && scanning.get()) {
            uSDKLogger.d("App is screen off, try stop scan!");
            tryStopScan();
        }
    }

    /**
     * Base versions report failure; BleScannerLp overrides both with real adapter calls.
     */
    public boolean startScanInternal() {
        return false;
    }

    public boolean stopScanInternal() {
        return false;
    }

    public final boolean tryStartScan() {
        uSDKLogger.d("BLE", "HAL", "tryStartScan");
        boolean result = true;
        // Configuring takes priority even over a running scan: the false result here makes the
        // tryStopScan below stop that scan.
        if (configuring.get()) {
            uSDKLogger.i("BLE", "HAL", "tryStartScan configuring, so return");
            result = false;
        } else {
            if (scanning.get()) {
                uSDKLogger.i("BLE", "HAL", "tryStartScan in scanning, so return");
                result = true;
            } else {
                result = startScanInternal();
            }
        }
        // Only a false-to-true change happens here. With scanning false and result true it becomes
        // true, and with result false it is left as it is.
        scanning.compareAndSet(false, result);
        // 如果在启动时，启动失败了，需要将 scanning 设置回 false, 如果不这样 下次检活直接忽略
        // 因为 scanning 是正信息，但是蓝牙是停止的状态
        if (!result) {
            tryStopScan();
        }
        return result;
    }

    public final boolean tryStopScan() {
        boolean result = false;
        uSDKLogger.d("BLE", "HAL", "tryStopScan");
        if (scanning.get()) {
            result = stopScanInternal();
        } else {
            uSDKLogger.i("BLE", "HAL", "tryStopScan not in scanning, so return");
        }
        uSDKLogger.d("BLE", "HAL", "tryStopScan ret = %s", result);
        // A successful stop sets scanning to false, and a failed one leaves it true so a later
        // call retries. When no scan was running, (true, true) changes nothing and false is
        // returned.
        scanning.compareAndSet(true, !result);
        return result;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // 如果在扫描，需尝试停止
        if (scanning.get()) {
            uSDKLogger.d("App crash, try stop scan!");
            tryStopScan();
        }
    }

    /**
     * Synchronized lazy creation; the shared instance is the BleScannerLp subclass.
     */
    public static synchronized BleScanController getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new BleScannerLp();
        return instance;
    }

    /**
     * 设置配网标志
     * - 在配网的时候取消蓝牙扫描
     * - 同时会影响后续蓝牙扫描的启动
     * <p>
     * ( setConfiguring(ture) 和 setConfiguring(false)是可以重入调用的 )
     */
    public void setConfiguring(boolean inConfiguring) {
        // The flag is set before queueing, so a tryStartScan already queued sees it.
        configuring.set(inConfiguring);
        if (inConfiguring) {
            uSDKLogger.d("BLE", "HAL", "stop ble scanning when configuring");
            // 配网时候，需要停止蓝牙扫描，节省资源
            EventBus.getInstance().sendEvent(this::tryStopScan);
        } else {
            if (scanning.get()) {
                //异常分支
                uSDKLogger.e("BLE", "HAL", "end ble configuring,but inScanning is doing !!");
            } else {
                // callback is non-null only between startScan and stopScan, so scanning resumes
                // only while a client still wants results.
                if (callback != null) {
                    uSDKLogger.d("BLE", "HAL", "end ble configuring,start ble scanning !!");
                    EventBus.getInstance().sendEvent(this::tryStartScan);
                } else {
                    //正常分支
                    uSDKLogger.d("BLE", "HAL", "end ble configuring,and cae already call stop");
                }
            }
        }
    }

    /**
     * 启动扫描
     *
     * @param cb callback
     */
    public void startScan(ICallback<Bundle> cb) {
        if (callback != null) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        callback = cb;
        // cb gets STARTED at once, before the queued tryStartScan runs; that start's outcome is
        // only logged.
        notifyStarted();
        EventBus.getInstance().sendEvent(() -> {
            boolean ret = tryStartScan();
            uSDKLogger.d("startScan ret %s", ret);
        });
    }

    /**
     * 判断蓝牙是否允许扫描
     *
     * @return true - 允许 , false - 不允许
     */
    public final boolean isForegroundAndScreenOn() {
        boolean foreground = AppMonitor.getSingleInstance().isForeground();
        boolean screenOn = ScreenMonitor.getSingleInstance().isScreenOn();
        uSDKLogger.d("foreground = %s ,screenOn = %s", foreground, screenOn);
        return foreground && screenOn;
    }

    public void reportFound(String address, String name, int rssi, byte[] record) {
        // Activity is recorded before the null check, so any reported result, even one without an
        // address, delays the inactivity restart.
        updateLastActiveTime();
        if (address == null) {
            return;
        }

        // A null record becomes an empty array, so extra.scan.record is never null.
        address = address.toUpperCase();
        if (record == null) {
            record = new byte[0];
        }
        Bundle params = new Bundle();
        params.setClassLoader(getClass().getClassLoader());
        params.putInt("extra.code", TaskState.FOUNDED.getCode());
        params.putString("extra.address", address);
        params.putString("extra.name", name);
        params.putInt("extra.rssi", rssi);
        params.putByteArray("extra.scan.record", record);
        ICallback<Bundle> cb = callback;
        if (cb != null) {
            cb.onSuccess(params);
        }
    }

    public void notifyStartFailed(int errCode) {
        // errCode goes only to the log; the bundle holds just the START_FAIL code and is delivered
        // through onSuccess.
        uSDKLogger.d("BLE", "HAL", "postStartFail %d", errCode);
        Bundle params = new Bundle();
        params.setClassLoader(getClass().getClassLoader());
        params.putInt("extra.code", TaskState.START_FAIL.getCode());
        ICallback<Bundle> cb = callback;
        if (cb != null) {
            cb.onSuccess(params);
        }
    }

    public final void clearCallback() {
        callback = null;
    }
}
