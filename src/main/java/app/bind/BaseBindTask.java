/*
 * Serves as the base for Bluetooth bind flows, using one process-wide flag so that only one bind
 * runs at a time, with BLE scanning active while it is held. canBind claims the flag and starts
 * scanning, and onBindStatus clears the flag and stops scanning, so each successful canBind needs
 * a matching onBindStatus or every later bind is refused. checkState checks Bluetooth, the session
 * token and the bind info before deferring to the parent's checks. The inner callback wrapper
 * forwards results and notices to the caller's callback.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.utils.CallBackActuator;

import app.mesh.callback.DeviceConfigManager;
import ble.scan.DeviceScanner2;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseBindTask extends BaseDeviceBinder {
    /**
     * Shared by every instance: true while some task holds the slot claimed in canBind, so another
     * task's canBind returns false until onBindStatus resets it.
     */
    public static AtomicBoolean bindRunning = new AtomicBoolean(false);

    public BaseBindTask(BaseBindInfo bindDeviceInfo) {
        super(bindDeviceInfo);
    }

    public static final int STATE_CONNECT = 1001;
    public static final int STATE_SEND_CONFIG = 1002;
    public static final int STATE_BIND = 1003;

    @Override
    public void onBindStatus(int status) {
        super.onBindStatus(status);

        // Without this reset every later canBind would return false and no further bind could
        // start.
        bindRunning.set(false);
        DeviceScanner2.getInstance().stopScanning();
    }

    /**
     * Returns null for codes that have no progress step and logs them, so callers must check for
     * null before posting progress.
     */
    public BindProgress toBindProgress(int stateCode) {
        switch (stateCode) {
            case STATE_CONNECT:
                return BindProgress.CONNECT_DEVICE;

            case STATE_SEND_CONFIG:
                return BindProgress.SEND_CONFIG_INFO;

            case 3:
                return BindProgress.BIND_DEVICE;

            default:
                uSDKLogger.d("getProgressInfo error state = %d", stateCode);
                return null;
        }
    }

    @Override
    public uSDKError checkState() {
        // The checks run in order: Bluetooth, then a non-empty token, then bind info. The first
        // failure is returned and the later checks are skipped.
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            error.setFailureReason("bluetooth not Enabled or not support ble");
            return error;
        }
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        if (bindInfo == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bindInfo is null");
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        }
        return super.checkState();
    }

    @Override
    public boolean canBind() {
        // compareAndSet makes the claim atomic: of two concurrent callers only one sees false
        // change to true, and only that one starts scanning.
        boolean run = bindRunning.compareAndSet(false, true);
        if (run) {
            DeviceScanner2.getInstance().startScanning();
        }
        return run;
    }

    /**
     * 包装 IBindCallback，进度和网络切换通知投递到主线程，结束时停止BLE配置
     */
    public class UIBindCallback<T> extends CallBackActuator<T> implements IBindCallback<T> {

        public UIBindCallback(IBindCallback<T> callback) {
            super(callback);
        }

        @Override
        public void notifyProgress(BindProgress progress, String tips, String data) {
            // A null wrapped callback drops the notice. Otherwise the call is posted with the
            // arguments captured at posting time.
            final IBindCallback<T> looper = (IBindCallback<T>) this.callback;
            if (looper == null) {
                return;
            }
            UIPoster.getInstance()
                    .post(() -> looper.notifyProgress(progress, tips, data));
        }

        @Override
        public void onFailure(uSDKError error) {
            // Stopping the BLE config before handing on the result ends the config run, whether
            // the bind succeeds or fails.
            DeviceConfigManager.getInstance().stopBleConfig();
            super.onFailure(error);
        }

        @Override
        public void onSuccess(T result) {
            DeviceConfigManager.getInstance().stopBleConfig();
            super.onSuccess(result);
        }

        @Override
        public void switchNetworkNotify() {
            final IBindCallback<T> looper = (IBindCallback<T>) this.callback;
            if (looper == null) {
                return;
            }
            UIPoster.getInstance()
                    .post(looper::switchNetworkNotify);
        }
    }
}
