/*
 * Base for BLE scanners that run a native scan through startNativeScan and stopNativeScan. It
 * reports start, stop, start failure and found devices to one Bundle callback, tagged "extra.code"
 * with TaskState codes. Start, stop, pause and resume work runs on EventBus, and scanState records
 * whether the scan is Stopped, Started or in Pause. After notifyStarted, a self-rescheduling check
 * runs every 2000 ms while running is true. It restarts a stalled scan, calls the mesh trigger and
 * corrects a missed Bluetooth-off. The constructor listens for uncaught exceptions, which stop the
 * scan, and Bluetooth changes, which restart a Started scan when the adapter comes on.
 */
package ble.scan;

import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.mesh.api.MeshSearchTrigger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ScanState;
import com.galdarix.uhome.usdk.base.api.UncaughtExceptionListener;
import com.galdarix.uhome.usdk.base.handler.BtStateNotifier;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import app.task.TaskState;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BleScanner implements DeviceScanner2, UncaughtExceptionListener {

    /**
     * tryStartScan treats only RESULT_OK from startNativeScan as success.
     */
    public static final int RESULT_OK            = 0;
    public static final int RESULT_ERROR         = -1;
    public static final int RESULT_ERROR_BUSY    = -2;
    public static final int RESULT_ERROR_TIMEOUT = -3;

    /**
     * Compared with values from BtStateNotifier and BluetoothUtils.getBluetoothState.
     */
    public static final int BT_STATE_OFF        = 1;
    public static final int BT_STATE_ON         = 2;
    public static final int BT_STATE_TURNING_ON = 3;
    public static final int BT_STATE_TURNING_OFF= 4;

    /**
     * The check loop runs every 2000 ms. A Started scan with no activity for over 8000 ms counts
     * as stalled and is restarted 1000 ms after being stopped.
     */
    public static final long CHECK_INTERVAL_MS = 2000L;
    public static final long SCAN_TIMEOUT_MS   = 8000L;
    public static final long RESCAN_DELAY_MS   = 1000L;

    /**
     * Volatile so a write from one thread is seen by readers on other threads, such as
     * getScanState callers.
     */
    public volatile ScanState scanState = ScanState.Stopped;
    // 周期检查是否继续执行
    public final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Time of the last start, restart or found device; 0 after resetScanFlags.
     */
    public final AtomicLong lastActivityTime = new AtomicLong(0L);
    public ICallback<Bundle> callback;
    public int btState;
    /**
     * Last return value of startNativeScan, read by isScanActive.
     */
    public int scanResultCode;
    public MeshSearchTrigger meshSearchTrigger;

    public BleScanner() {

        AppMonitor.getSingleInstance().addUncaughtExceptionListener(this);

        // 注册蓝牙状态变更通知
        BtStateNotifier.getInstance().addNotifier(this::onBtStateChanged);
    }

    /**
     * The state is recorded even when not running, so reviseBtState compares against the latest
     * notification.
     */
    public final void onBtStateChanged(int btState) {

        setBtState(btState);

        if (!this.running.get()) return;
        if (BT_STATE_ON == btState && this.scanState == ScanState.Started) {
            // 蓝牙栈准就绪后 启动扫描
            EventBus.getInstance().sendEvent(BleScanner.this::tryStartScanByAdapter);
        }

    }

    @Override
    public void stopScan(ICallback<Bundle> callback) {
        if (null == this.callback) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }

        // 立即通知业务层 STOPPED
        this.notifyStopped();

        // 停止扫描需要立即清空回调
        this.clearCallback();

        EventBus.getInstance().sendEvent(() -> {
            // tryStopScan returns false when the state is already Stopped, which this callback
            // receives as ERR_INTERNAL.
            if (tryStopScan()) {
                CallbackCaller.success(callback, null);
            }
            else {
                CallbackCaller.failure(callback, ErrorConst.ERR_INTERNAL.toError());
            }
        });
    }

    /**
     * 设置Mesh搜索触发器
     * @param meshSearchTrigger 扫描触发器
     */
    @Override
    public void startMeshSearch(MeshSearchTrigger meshSearchTrigger) {
        this.meshSearchTrigger = meshSearchTrigger;
    }

    public void setBtState(int btState) { this.btState = btState; }

    /**
     * 获取扫描状态
     * @return 一个ScanState类型的对象
     */
    @Override
    public ScanState getScanState() {
        return this.scanState;
    }

    public final void clearCallback() {
        this.callback = null;
    }

    /**
     * A start result of 2, 3 or 4 makes isScanStalled report a stall at once, and keeps
     * tryStartScan from skipping the native start.
     */
    public final boolean isScanActive() {
        return 2 == this.scanResultCode ||
                4 == this.scanResultCode ||
                3 == this.scanResultCode;
    }

    /**
     * Example: last activity 10000 and now 18001 gives 18001 > 18000, a timeout, which counts only
     * while the state is Started; a paused scan never times out.
     */
    public final boolean isScanStalled() {
        if (this.isScanActive()) return true;
        long N = System.currentTimeMillis();
        long L = this.lastActivityTime.get();
        boolean scanTimeout = N > L + BleScanner.SCAN_TIMEOUT_MS;
        if (scanTimeout) {
            uSDKLogger.d("check timeout N = %d,L = %d", N, L);
        }

        return scanTimeout && this.scanState == ScanState.Started;
    }

    public final void notifyStarted() {

        uSDKLogger.d("BLE", "HAL", "postStarted");

        // Sets running back to true after a stop, so the check loop below does not exit on its
        // first tick.
        this.running.compareAndSet(false, true);

        this.updateLastActivity();

        // Each call starts another check chain; a chain ends at the first tick after running turns
        // false.
        this.scheduleCheck();

        final Bundle extra = new Bundle();
        // The class loader is set so the Bundle can unmarshal its values with this class's loader.
        extra.setClassLoader(this.getClass().getClassLoader());
        extra.putInt("extra.code", TaskState.STARTED.getCode());

        final ICallback<Bundle> cb = this.callback;
        if (null != cb) cb.onSuccess(extra);
    }

    public final void notifyStopped() {
        uSDKLogger.d("BLE", "HAL", "postStopped");

        // Clears running, which ends the check loop at its next tick.
        this.resetScanFlags();

        final Bundle extra = new Bundle();
        extra.setClassLoader(this.getClass().getClassLoader());
        extra.putInt("extra.code", TaskState.STOPPED.getCode());

        final ICallback<Bundle> cb = this.callback;
        if (null != cb) cb.onSuccess(extra);
    }

    public final void scheduleCheck() {

        // Reschedules itself at the end of each pass, so the checks repeat every CHECK_INTERVAL_MS
        // until running is false.
        EventBus.getInstance().sendEvent(() -> {

            if (!running.get()) return;

            if (BleScanner.this.isScanStalled()) {
                BleScanner.this.scheduleRescan();
            }

            // Reads the field once, so the null check and the call use the same trigger even if
            // startMeshSearch replaces it meanwhile.
            final MeshSearchTrigger trigger = meshSearchTrigger;
            if (null != trigger) {
                trigger.checkMeshScanIfNeed();
            }

            BleScanner.this.reviseBtState();
            BleScanner.this.scheduleCheck();
        }, CHECK_INTERVAL_MS);

    }

    public final void updateLastActivity() {
        this.lastActivityTime.set(System.currentTimeMillis());
    }

    /**
     * Fixes only one case: recorded ON while the system reports OFF. It then runs a
     * BluetoothStateChangedNotify handler and records OFF; other mismatches are left alone.
     */
    public final void reviseBtState() {
        final int currBtState = BluetoothUtils.getBluetoothState();

        if (BT_STATE_ON == this.btState && BT_STATE_OFF == currBtState) {
            final int originBtState = this.btState;
            BluetoothStateChangedNotify rsp = new BluetoothStateChangedNotify();
            rsp.setState(currBtState);
            rsp.getNotifyHandler().handle(rsp);
            setBtState(currBtState);
            uSDKLogger.d("BLE", "HAL", "revise bt state origin = %d, new = %d", originBtState, currBtState);
        }
    }

    public final void scheduleRescan() {

        uSDKLogger.d("Schedule rescan, try stop scan!");

        // With result code 2, 3 or 4 the stop is skipped and the restart runs at once; otherwise
        // the scan is stopped and restarted after 1000 ms.
        final boolean isScanActive = this.isScanActive();
        if (!isScanActive) this.tryStopScan();

        EventBus.getInstance().sendEvent(() -> {
            this.tryStartScan();

            // Refreshing activity after the restart gives the new scan a full 8000 ms before it
            // can be judged stalled again.
            this.updateLastActivity();
        }, !isScanActive ? RESCAN_DELAY_MS : 0);

    }

    public final void resetScanFlags() {

        this.lastActivityTime.set(0);

        this.running.compareAndSet(true, false);
    }

    public final void tryPauseScan() {

        uSDKLogger.d("BLE", "HAL", "tryPauseScan");

        if (ScanState.Stopped == this.scanState) {
            uSDKLogger.i("BLE", "HAL", "tryPauseScan is Stopped, so return");
            return;
        }

        if (ScanState.Pause == this.scanState) {
            uSDKLogger.i("BLE", "HAL", "tryPauseScan is Pause, so return");
            return;
        }

        // Pause is only entered from Started, and the state becomes Pause even when stopNativeScan
        // returns false.
        boolean ret = this.stopNativeScan();
        this.scanState = ScanState.Pause;

        uSDKLogger.d("BLE", "HAL", "tryPauseScan ret = %s", ret);
    }

    public final void tryResumeScan() {

        uSDKLogger.d("BLE", "HAL", "tryResumeScan");

        if (ScanState.Stopped == this.scanState) {
            uSDKLogger.i("BLE", "HAL", "tryResumeScan is Stopped, so return");
            return;
        }

        if (ScanState.Started == this.scanState) {
            uSDKLogger.i("BLE", "HAL", "tryResumeScan is Started, so return");
            return;
        }

        // Resume only runs from Pause; the new result code feeds isScanActive.
        int ret = this.scanResultCode = this.startNativeScan();
        this.scanState = ScanState.Started;

        uSDKLogger.d("BLE", "HAL", "tryResumeScan ret = %s", ret);
    }

    @Override
    public void uncaughtException(final Thread crashingThread, final Throwable exception) {

        // On an app crash the native scan is stopped only if one was Started.
        if (ScanState.Started == scanState) {
            uSDKLogger.d("App crash, try stop scan!");
            this.tryStopScan();
        }

    }

    /**
     * Unlike tryStartScan, it always starts the native scan; it runs when Bluetooth comes on
     * during a Started scan.
     */
    public final void tryStartScanByAdapter() {

        uSDKLogger.d("BLE", "HAL", "tryStartScan by adapter");

        int ret = this.scanResultCode = this.startNativeScan();
        this.scanState = ScanState.Started;

        uSDKLogger.i("BLE", "HAL", "tryStartScan by adapter ret = %s", ret);

    }

    public final boolean tryStartScan() {

        uSDKLogger.d("BLE", "HAL", "tryStartScan");

        // Skips a second native start when already Started with a result code other than 2, 3 or
        // 4, and reports success.
        if (ScanState.Started == this.scanState && !this.isScanActive()) {
            uSDKLogger.i("BLE", "HAL", "tryStartScan is Started, so return");
            return true;
        }

        int ret = this.scanResultCode = this.startNativeScan();
        // The state becomes Started even when the native start fails; the return value alone
        // carries the failure.
        this.scanState = ScanState.Started;

        uSDKLogger.i("BLE", "HAL", "tryStartScan ret = %s", ret);

        return RESULT_OK == ret;
    }

    public final boolean tryStopScan() {

        uSDKLogger.d("BLE", "HAL", "tryStopScan");

        // Returns false only when already Stopped; otherwise the native stop result, with the
        // state set to Stopped either way.
        if (ScanState.Stopped == this.scanState) {
            uSDKLogger.i("BLE", "HAL", "tryStopScan not in scanning, so return");
            return false;
        }

        boolean ret = this.stopNativeScan();
        this.scanState = ScanState.Stopped;

        uSDKLogger.d("BLE", "HAL", "tryStopScan ret = %s", ret);

        return ret;
    }

    @Override
    public void startScan(ICallback<Bundle> callback) {
        // A new callback replaces any held one, and STARTED is sent before the native start is
        // queued, so it arrives even if that start fails.
        if (null != this.callback) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        this.callback = callback;
        this.notifyStarted();

        // 开始扫描
        EventBus.getInstance().sendEvent(() -> {
            boolean ret = this.tryStartScan();
            uSDKLogger.d("BLE", "HAL", "startScan ret %s", ret);
        });
    }

    @Override
    public void stopScanning() {
        // Pauses rather than stops, keeping the callback; startScanning resumes from Pause.
        EventBus.getInstance().sendEvent(this::tryPauseScan);
    }

    public void postStartFail(int errorCode) {

        uSDKLogger.d("BLE", "HAL", "postStartFail %d", errorCode);

        final Bundle extra = new Bundle();
        extra.setClassLoader(this.getClass().getClassLoader());
        // Reports START_FAIL through the same callback path as the other notices.
        extra.putInt("extra.code", TaskState.START_FAIL.getCode());

        final ICallback<Bundle> cb = this.callback;
        if (null != cb) cb.onSuccess(extra);
    }

    public void onDeviceFound(String address,
                              String name,
                              int rssi,
                              byte[] scanRecord) {

        // Activity is updated before the address check, so even a report with no address keeps the
        // scan from counting as stalled.
        this.updateLastActivity();

        if (address == null) return;
        // Upper-casing gives one spelling per address; a null scan record becomes an empty array,
        // so the Bundle always holds one.
        address = address.toUpperCase();

        if (null == scanRecord) {
            scanRecord = new byte[0];
        }

        final Bundle result = new Bundle();
        result.setClassLoader(this.getClass().getClassLoader());
        result.putInt("extra.code", TaskState.FOUNDED.getCode());
        result.putString("extra.address", address);
        result.putString("extra.name", name);
        result.putInt("extra.rssi", rssi);
        result.putByteArray("extra.scan.record", scanRecord);

        final ICallback<Bundle> cb = this.callback;
        if (null != cb) cb.onSuccess(result);
    }

    @Override
    public void startScanning() {
        EventBus.getInstance().sendEvent(this::tryResumeScan);
    }

    /**
     * Its return code is stored in scanResultCode: 0 is success, and 2, 3 or 4 mark the scan for
     * restart.
     */
    public abstract int startNativeScan();

    public abstract boolean stopNativeScan();

}
