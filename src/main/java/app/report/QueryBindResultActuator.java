/*
 * Polls the cloud for a device's bind result over MQTT, HTTP or both, until a successful result, a
 * fatal error or the deadline. start() picks the path from bindMode. In each round, a timer of
 * pollIntervalSec seconds schedules the next round while a gateway queryDeviceStatus call is in
 * flight. Both paths share running and finished, so only the first outcome reaches the callback,
 * at most once. Settings come only from ActuatorConfig; after build(), only the deadline can
 * change, through extendDeadline.
 */
package app.report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import app.cloud.DeviceSdkFacade;
import melranex.CloudDeviceBindResult;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryBindResultActuator {

    private static final String LOG_TAG = "QueryBindResultActuator";

    private static final int MODE_MQTT = 1;
    private static final int MODE_HTTP = 2;

    private final String deviceId;
    private final boolean sendInitial;
    /**
     * Set by the first success or error, so later outcomes from either path are dropped.
     */
    private final AtomicBoolean finished = new AtomicBoolean();
    private final String token;
    private final long queryTimeout;
    private final long pollInterval;
    private final int retryCount;
    private final ICallback<CloudDeviceBindResult> callback;
    private final int productType;
    /**
     * 1 selects MQTT, 2 selects HTTP and 3 runs both at once; any other value falls back to MQTT.
     */
    private final int bindMode;
    private final int pollIntervalSec;

    /**
     * Reference point for the elapsed time sent with each query when sendInitial is false.
     */
    private final long startTime;
    /**
     * Not final because extendDeadline moves it.
     */
    private long deadline;
    /**
     * Cleared by stop(). Every round and every timer callback checks it before querying again.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    /**
     * Mode value sent on the HTTP path; it equals MODE_HTTP.
     */
    private static final int MODE_HTTP_FALLBACK = MODE_HTTP;

    /**
     * A failure with this code ends polling at once instead of being retried.
     */
    private static final int BIND_CONFLICT_CODE = 2000005;

    /**
     * Mutable builder whose with... setters return the builder itself. The static getters let the
     * actuator's constructor read the fields. Fields that are never set keep Java defaults: 0,
     * false or null.
     */
    public static class ActuatorConfig {
        private long startTime;
        private long deadline;
        private String deviceId;
        private String token;
        private long queryTimeout;
        private int maxAttempts;
        private boolean sendInitial;
        private int productType;
        private int bindMode;
        private int pollIntervalSec;
        private long pollInterval;
        private ICallback<CloudDeviceBindResult> callback;

        static String getDeviceId(ActuatorConfig config) {
            return config.deviceId;
        }

        static long getStartTime(ActuatorConfig config) {
            return config.startTime;
        }

        static long getDeadline(ActuatorConfig config) {
            return config.deadline;
        }

        /**
         * Returns the raw ICallback type, so the assignment in the constructor is unchecked.
         */
        static ICallback getCallback(ActuatorConfig config) {
            return config.callback;
        }

        static int getMaxAttempts(ActuatorConfig config) {
            return config.maxAttempts;
        }

        static String getToken(ActuatorConfig config) {
            return config.token;
        }

        static boolean getSendInitial(ActuatorConfig config) {
            return config.sendInitial;
        }

        static long getQueryTimeout(ActuatorConfig config) {
            return config.queryTimeout;
        }

        static long getPollInterval(ActuatorConfig config) {
            return config.pollInterval;
        }

        static int getProductType(ActuatorConfig config) {
            return config.productType;
        }

        static int getBindMode(ActuatorConfig config) {
            return config.bindMode;
        }

        static int getPollIntervalSec(ActuatorConfig config) {
            return config.pollIntervalSec;
        }

        public ActuatorConfig withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public ActuatorConfig withToken(String token) {
            this.token = token;
            return this;
        }

        public ActuatorConfig withPollInterval(long time) {
            this.pollInterval = time;
            return this;
        }

        public ActuatorConfig withQueryTimeout(long time) {
            this.queryTimeout = time;
            return this;
        }

        public ActuatorConfig withStartTime(long time) {
            this.startTime = time;
            return this;
        }

        public ActuatorConfig withBindMode(int mode) {
            this.bindMode = mode;
            return this;
        }

        public ActuatorConfig withProductType(int type) {
            this.productType = type;
            return this;
        }

        public ActuatorConfig withMaxAttempts(int attempts) {
            this.maxAttempts = attempts;
            return this;
        }

        public ActuatorConfig withPollIntervalSec(int intervalSec) {
            this.pollIntervalSec = intervalSec;
            return this;
        }

        public ActuatorConfig withDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        public ActuatorConfig withSendInitial(boolean sendInitial) {
            this.sendInitial = sendInitial;
            return this;
        }

        public ActuatorConfig withCallback(ICallback<CloudDeviceBindResult> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The constructor copies every setting, so later changes to this config do not affect the
         * built actuator.
         */
        public QueryBindResultActuator build() {
            return new QueryBindResultActuator(this);
        }
    }

    private QueryBindResultActuator(ActuatorConfig config) {
        deviceId = ActuatorConfig.getDeviceId(config);
        startTime = ActuatorConfig.getStartTime(config);
        retryCount = ActuatorConfig.getMaxAttempts(config);
        token = ActuatorConfig.getToken(config);
        sendInitial = ActuatorConfig.getSendInitial(config);
        queryTimeout = ActuatorConfig.getQueryTimeout(config);
        pollInterval = ActuatorConfig.getPollInterval(config);
        productType = ActuatorConfig.getProductType(config);
        bindMode = ActuatorConfig.getBindMode(config);
        pollIntervalSec = ActuatorConfig.getPollIntervalSec(config);
        deadline = ActuatorConfig.getDeadline(config);
        callback = ActuatorConfig.getCallback(config);
    }

    private void queryByHttp() {
        // A round scheduled before stop() ends here without querying.
        if (!running.get()) return;

        // The deadline counts as passed once it is within 1000 ms (see isDeadlinePassed), and
        // polling then ends with a timeout error.
        if (isDeadlinePassed()) {
            onTimeout();
            return;
        }

        uSDKLogger.d("%s: device query bind result by http!", LOG_TAG);
        // The timer is armed before the request, so the next round starts pollIntervalSec seconds
        // later whether or not this request has answered. With 5 s, for example, rounds start at 0
        // s, 5 s and 10 s while the deadline allows. The lambda rechecks running, so a stopped
        // actuator does not poll again.
        final Timer timer = TimeUtil.timer(this.pollIntervalSec, TimeUnit.SECONDS, () -> {
            if (running.get()) {
                queryByHttp();
            }
        });

        final DeviceSdkFacade gateway = uSDKDeviceManager.getSingleInstance().getCloudUser();
        // A missing cloud user facade is fatal and is reported through onError.
        if (gateway == null) {
            uSDKError error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
            onError(error);
            return;
        }

        long ctm = 0;
        // With sendInitial set, an elapsed time of 0 is sent. Otherwise it is the time since
        // startTime: startTime 10,000 and now 14,500 give 4,500 ms.
        if (!sendInitial) {
            ctm = System.currentTimeMillis() - startTime;
        }

        gateway.queryDeviceStatus(deviceId, queryTimeout, retryCount, productType, token,
                pollInterval, ctm, MODE_HTTP_FALLBACK, new ICallback<CloudDeviceBindResult>() {
                    @Override
                    public void onSuccess(CloudDeviceBindResult result) {
                        uSDKLogger.d("%s: query bind result by http result = %s", LOG_TAG, result);
                        onResult(timer, result);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("%s: query bind result by http error = %s", LOG_TAG, error);
                        // A bind conflict is reported as the error, and this round's timer is
                        // cancelled so that no next round is scheduled from it.
                        if (error.getCode() == BIND_CONFLICT_CODE) {
                            onError(error);
                            timer.cancel();
                            return;
                        }

                        // Other failures retry early through uSDKAsyncTask, replacing the timer,
                        // when at least one second is left on it. With less than a second left,
                        // the timer's own round follows.
                        if (timer.getRemainTime(TimeUnit.SECONDS) >= 1 && running.get()) {
                            timer.cancel();
                            uSDKAsyncTask.execute(QueryBindResultActuator.this::queryByHttp, 2);
                        }
                    }
                });
    }

    /**
     * Uses the same round logic as queryByHttp, but sends MODE_MQTT and reschedules itself.
     */
    private void queryByMqtt() {
        if (!running.get()) return;

        if (isDeadlinePassed()) {
            onTimeout();
            return;
        }

        uSDKLogger.d("%s: device query bind result by mqtt!", LOG_TAG);

        final Timer timer = TimeUtil.timer(this.pollIntervalSec, TimeUnit.SECONDS, () -> {
            if (running.get()) {
                queryByMqtt();
            }
        });

        final DeviceSdkFacade gateway = uSDKDeviceManager.getSingleInstance().getCloudUser();
        if (gateway == null) {
            uSDKError error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
            onError(error);
            return;
        }

        long ctm = 0;
        if (!sendInitial) {
            ctm = System.currentTimeMillis() - startTime;
        }
        gateway.queryDeviceStatus(deviceId, queryTimeout, retryCount, productType,
                token, pollInterval, ctm, MODE_MQTT, new ICallback<CloudDeviceBindResult>() {
                    @Override
                    public void onSuccess(CloudDeviceBindResult result) {
                        uSDKLogger.d("%s: query bind result by mqtt result = %s", LOG_TAG, result);
                        onResult(timer, result);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("%s: query bind result by mqtt error = %s", LOG_TAG, error);
                        if (error.getCode() == BIND_CONFLICT_CODE) {
                            onError(error);
                            timer.cancel();
                            return;
                        }

                        if (timer.getRemainTime(TimeUnit.SECONDS) >= 1 && running.get()) {
                            timer.cancel();
                            uSDKAsyncTask.execute(QueryBindResultActuator.this::queryByMqtt, 2);
                        }
                    }
                });
    }

    public void start() {
        // Quick exit on a repeated call; the compareAndSet below still guards two callers that
        // race.
        if (running.get()) {
            uSDKLogger.w("%s: already start!", LOG_TAG);
            return;
        }

        if (running.compareAndSet(false, true)) {
            if (bindMode == MODE_HTTP) {
                queryByHttp();
            } else if (bindMode == MODE_MQTT) {
                queryByMqtt();
            } else if (bindMode == 3) {
                queryByMqtt();
                queryByHttp();
            } else {
                queryByMqtt();
            }

            uSDKLogger.d("%s: start actuator!", LOG_TAG);
        }
    }

    /**
     * Only clears running. Timers already armed still fire, but their rounds return without
     * querying, and onResult ignores late results.
     */
    public void stop() {
        running.set(false);
        uSDKLogger.d("%s: stop actuator!", LOG_TAG);
    }

    /**
     * Treats the last second as expired: with a deadline of 20,000 and now at 19,200, delta is
     * 800, so the round ends with a timeout.
     */
    private boolean isDeadlinePassed() {
        long now = System.currentTimeMillis();
        long delta = deadline - now;
        return delta <= 1000;
    }

    /**
     * Later rounds compare against the moved deadline; a negative delta brings it closer.
     */
    public void extendDeadline(long delta) {
        deadline += delta;
    }

    private void onTimeout() {
        uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
        onError(error);
    }

    private void onResult(Timer timer, CloudDeviceBindResult result) {
        if (!running.get()) return;

        // Only result 1 counts as success. Any other result is ignored, and polling continues on
        // the timer.
        if (result.getResult() == 1) {
            // Only the first outcome across both paths gets through. It stops the actuator,
            // cancels this round's timer and reports success.
            if (finished.compareAndSet(false, true) && callback != null) {
                stop();
                timer.cancel();
                callback.onSuccess(result);
            }
        }
    }

    private void onError(uSDKError error) {
        // Shares finished with onResult, so an error after a success, or a second error, is
        // dropped. No timer is cancelled here; the next timer round returns because running is
        // false.
        if (finished.compareAndSet(false, true) && callback != null) {
            stop();
            callback.onFailure(error);
        }
    }
}
