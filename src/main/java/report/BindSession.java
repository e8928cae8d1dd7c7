package report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.pair.BindStatus2;
import app.config.pair.DeviceConfigPair;
import app.report.ErrorMapper;

/**
 * One soft-AP config-and-bind run. Its deadline is fixed when it is made (timeout seconds from
 * then); startTimer arms the timer that fails the run at the deadline. The listener hears exactly
 * one result: the first of onSuccess, onFailure and the timeout.
 */
public class BindSession {

    public interface Listener {
        void onResult(DeviceWrapper wrapper, uSDKError error);

        /**
         * The device's config state and result so far, or null before the device answered.
         */
        DeviceConfigPair getConfigPair();
    }

    public final Listener listener;
    public final String ssid;
    public final boolean timerValidInBackground;
    public final long deadline;
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public volatile uSDKError timeoutError = ErrorConst.ERR_USDK_TIMEOUT.toError();
    public volatile String deviceId;
    public volatile boolean v2Mode;
    public volatile boolean configAck;
    public Timer timer;

    public BindSession(Listener listener, String ssid, int timeoutSeconds, boolean timerValidInBackground) {
        this.listener = listener;
        this.ssid = ssid;
        this.timerValidInBackground = timerValidInBackground;
        this.deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
    }

    public boolean isRunning() {
        return !finished.get();
    }

    public boolean isTimeout() {
        return System.currentTimeMillis() >= deadline;
    }

    public long getDeadline() {
        return deadline;
    }

    /**
     * The error the timeout reports, as far as the run has got.
     */
    public void setTimeoutError(uSDKError error) {
        this.timeoutError = error;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setV2Mode(boolean v2Mode) {
        this.v2Mode = v2Mode;
    }

    public void markConfigAck() {
        this.configAck = true;
    }

    public synchronized void startTimer() {
        long delay = Math.max(0, deadline - System.currentTimeMillis());
        timer = TimeUtil.timer(delay, TimeUnit.MILLISECONDS, this::onTimeout);
    }

    public void onSuccess(DeviceWrapper wrapper) {
        finish(wrapper, ErrorConst.RET_USDK_OK.toError());
    }

    public void onFailure(uSDKError error) {
        finish(null, error);
    }

    /**
     * A device that reported a bind state before the deadline gives that state's error instead of
     * the plain timeout error.
     */
    public final void onTimeout() {
        uSDKError error = timeoutError;
        DeviceConfigPair pair = listener.getConfigPair();
        if (pair != null) {
            BindStatus2 status = pair.getConfigParam();
            uSDKError stateError = ErrorMapper.typeToError(status);
            if (stateError != null) {
                error = stateError;
            }
        }
        uSDKLogger.d("BindSession %s device<%s> timeout, v2 %s, config ack %s: %s", ssid, deviceId, v2Mode, configAck, error);
        finish(null, error);
    }

    public final void finish(DeviceWrapper wrapper, uSDKError error) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
            }
        }
        listener.onResult(wrapper, error);
    }
}
