/*
 * Binds a device through the cloud gateway and retries a second after each failed attempt until a
 * wall-clock deadline. The builder fills the task's public fields. startWithTimeout then starts
 * the first attempt and schedules a failure for the deadline. Each gateway result reaches
 * onBindResult, which reports success, or records the error and retries, or reports the last error
 * once the deadline has passed. lastError is shared by the retry path and the deadline callback.
 */
package app.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.utils.CallBackActuator;

import java.util.concurrent.TimeUnit;

import app.cloud.DeviceSdkFacade;

public class TimedBindTask extends CallBackActuator<Void> {

    /**
     * Absolute time in epoch milliseconds, compared with System.currentTimeMillis; it is not a
     * duration.
     */
    public long deadline;

    public String deviceType;

    public String deviceId;

    public String ssid;

    public String password;

    public int bindMode;

    public String token;


    /**
     * Starts as the timeout error so a deadline reached before any failed attempt reports a
     * timeout; each failure before the deadline replaces it.
     */
    public uSDKError lastError = ErrorConst.ERR_USDK_TIMEOUT.toError();

    public TimedBindTask(ICallback<Void> callback) {
        super(callback);
    }

    public final boolean isTimeout() {
        return System.currentTimeMillis() >= this.deadline;
    }


    public final void startBind() {
        DeviceSdkFacade gateway = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (gateway == null) {
            //如果GatewayInterface没有被初始化
            onFailure(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        // 15 is passed to the gateway as a fixed argument; the lambda routes the gateway's result
        // into onBindResult, which may schedule this method again.
        gateway.sendControlCommand(deviceId, ssid, password, bindMode, token, 15, deviceType, result -> onBindResult(result));
    }

    public void startWithTimeout() {
        startBind();
        // Time left until the deadline, clamped to zero so a past deadline fails at once; a
        // deadline 10000 ms ahead gives a delay of 10000.
        long delay = this.deadline - System.currentTimeMillis();

        if (delay < 0) {
            delay = 0;
        }

        // Fails with the last recorded error once the deadline is reached
        uSDKAsyncTask.execute(() -> onFailure(lastError), delay, TimeUnit.MILLISECONDS);
    }

    public final void onBindResult(ErrorConst result) {
        if (result == ErrorConst.RET_USDK_OK) {
            onSuccess(null);
        } else {
            // Before the deadline a failure only updates lastError and reschedules; after it, the
            // error kept from the previous attempt is reported rather than this result.
            if (!isTimeout()) {
                this.lastError = result.toError();
                // Retry after one second until the deadline passes
                uSDKAsyncTask.execute(this::startBind, 1000, TimeUnit.MILLISECONDS);
            }else {
                onFailure(this.lastError);
                uSDKLogger.w("onSaveVersionResult already timeout!");
            }
        }
    }


    public static class Builder2 {
        public long timeoutMillis;

        public String deviceId;

        public String ssid;

        public String password;

        public int bindMode;

        public ICallback<Void> callback;

        public String token;

        public String deviceType;

        public Builder2 setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder2 setBindMode(int bindMode) {
            this.bindMode = bindMode;
            return this;
        }

        public Builder2 setCallback(ICallback<Void> callback) {
            this.callback = callback;
            return this;
        }

        public Builder2 setTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder2 setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder2 setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder2 setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder2 setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        /**
         * timeoutMillis is copied unchanged into deadline, so callers must pass an absolute epoch
         * time such as System.currentTimeMillis() + 30000, not a length.
         */
        public TimedBindTask build() {
            TimedBindTask task = new TimedBindTask(callback);
            task.deadline = timeoutMillis;
            task.deviceId = deviceId;
            task.ssid = ssid;
            task.password = password;
            task.bindMode = bindMode;
            task.token = token;
            task.deviceType = deviceType;
            return task;
        }
    }
}
