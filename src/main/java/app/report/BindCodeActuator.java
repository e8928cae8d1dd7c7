/*
 * Fetches a device's bind code over MQTT, over HTTP, or both in parallel, repeating rounds until a
 * reply succeeds or the expiry timestamp is within a second, and reports at most one outcome to
 * the callback. start() picks the paths from mode. Each round arms a retry timer and then sends
 * one request. An error that arrives with a whole second or more left on that timer cancels it and
 * queues the next round at once. Every round, timer lambda and reply handler checks the shared
 * started flag, so stop() ends retrying, while completed lets only the first success or expiry
 * failure through.
 */
package app.report;

import app.binding.CloudControlService;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.TimeUtil;
import com.galdarix.library.common.util.Timer;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.bean.dto.BindCodeInfo;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.library.sumhttp.response.BindCodeInfoResponse;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过mqtt/http获取bindCode
 */

public class BindCodeActuator {

    /**
     * 日志标签
     */
    public static final String TAG = "BindCodeActuator";

    /**
     * 设备id
     */
    public final String deviceId;

    /**
     * 设备临时id
     */
    public final String deviceTmpId;

    /**
     * 产品类型码
     */
    public final String productCode;

    /**
     * 子产品类型码
     */
    public final String appTypeCode;

    /**
     * mqtt开关
     */
    public final boolean mqttEnabled;

    /**
     * 重试定时器时长（秒）
     */
    public final int timeoutSeconds;

    /**
     * 查询模式
     */
    public final int mode;

    /**
     * 请求超时时间
     */
    public final int httpTimeout;

    /**
     * 获取bindCode过期时间
     */
    public final long expireTime;

    /**
     * 异步监听
     */
    public final ICallback<BindCodeInfo> callback;

    /**
     * 链路
     */
    public final Trace trace;

    /**
     * 是否已完成
     */
    public final AtomicBoolean completed = new AtomicBoolean();

    /**
     * 是否已启动
     */
    public final AtomicBoolean started = new AtomicBoolean();


    /**
     * @param builder 构建器
     */
    public BindCodeActuator(Builder2 builder) {
        // Builder values are captured once into final fields, so changing the builder after
        // build() does not affect this instance.
        this.deviceId = Builder2.getDeviceId(builder);
        this.deviceTmpId = Builder2.getDeviceTmpId(builder);
        this.mqttEnabled = Builder2.isMqttEnabled(builder);
        this.productCode = Builder2.getProductCode(builder);
        this.appTypeCode = Builder2.getAppTypeCode(builder);
        this.httpTimeout = Builder2.getHttpTimeout(builder);
        this.timeoutSeconds = Builder2.getTimeoutSeconds(builder);
        this.mode = Builder2.getMode(builder);
        this.expireTime = Builder2.getExpireTime(builder);
        this.trace = Builder2.getTrace(builder);
        this.callback = Builder2.getCallback(builder);
    }

    /**
     * begin is read before the guards so HTTP trace spans count from this call. The plain get()
     * rejects a repeat start with a warning, and compareAndSet ensures only one of two racing
     * callers launches queries. After stop() the same instance can be started again, but completed
     * stays set, so a second run can no longer deliver a result.
     */
    public void start() {
        final long begin = System.currentTimeMillis();

        if (this.started.get()) {
            uSDKLogger.w("%s: already start!", TAG);
            return;
        }

        if (this.started.compareAndSet(false, true)) {
            // 1: 仅mqtt，2: 仅http，3: mqtt和http同时查询，其他: 仅http
            if (this.mode == 2) {
                queryBindCodeByHttp(begin);
            } else if (this.mode == 1) {
                queryBindCodeByMqtt();
            } else if (this.mode == 3) {
                // Both paths share started and completed: the first success to reach tryComplete
                // calls stop(), and the other path's pending timer or retry then finds started
                // false and ends.
                queryBindCodeByMqtt();
                queryBindCodeByHttp(begin);
            } else {
                queryBindCodeByHttp(begin);
            }
            uSDKLogger.d("%s: start actuator!", TAG);
        }
    }

    /**
     * Only clears started: pending timers and requests are not cancelled, but each timer lambda
     * and each round checks started first, so no new round begins; an HTTP error reply arriving
     * later still records a trace node.
     */
    public void stop() {
        this.started.set(false);
        uSDKLogger.d("%s: stop actuator!", TAG);
    }

    /**
     * 通过mqtt查询bindCode，定时器到期后重试
     */
    public final void queryBindCodeByMqtt() {
        // Every retry re-enters here, so this guard is what ends the MQTT loop after stop().
        if (!this.started.get()) {
            return;
        }

        // Checked at the start of every round: once the expiry timestamp is one second away or
        // past, nothing is sent and the round ends with the network-exception failure, arming no
        // further timer.
        if (isExpiring()) {
            completeWithFailure();
        } else {
            uSDKLogger.d("%s: device query only bindCode by mqtt!", TAG);

            // Armed before the request so that a lost reply still leads to another round after
            // timeoutSeconds; the lambda re-checks started because stop() does not cancel this
            // timer.
            final Timer timer = TimeUtil.timer(timeoutSeconds, TimeUnit.SECONDS, () -> {
                if (this.started.get()) {
                    queryBindCodeByMqtt();
                }
            });

            String traceId = "";
            if (trace != null) {
                traceId = trace.getTraceId();
            }

            CloudControlService.getInstance().getBindCodeInfo(deviceTmpId,
                    httpTimeout,
                    traceId,
                    new ICallback<BindCodeInfoResponse>() {
                        @Override
                        public void onSuccess(BindCodeInfoResponse response) {
                            uSDKLogger.d("%s: query only bind code by mqtt result = %s",
                                    TAG, response);
                            // A reply that is not a success changes nothing here; the armed timer
                            // drives the next round.
                            tryComplete(timer, response);
                        }

                        @Override
                        public void onFailure(uSDKError error) {
                            uSDKLogger.d("%s: query only bind code by mqtt error = %s", TAG, error);
                            // An early retry happens only with at least one whole second left on
                            // the timer and while still started; otherwise the timer is left to
                            // fire on its own. Example: timeoutSeconds 5 and an error after 2
                            // seconds leaves 3, so the timer is cancelled and a new round is
                            // queued straight away.
                            if (timer.getRemainTime(TimeUnit.SECONDS) < 1 || true != started.get()) {
                                return;
                            }
                            // Cancelling first keeps the timer from starting a second round next
                            // to the queued one.
                            timer.cancel();
                            uSDKAsyncTask.execute(BindCodeActuator.this::queryBindCodeByMqtt, 1);
                        }
                    });
        }
    }

    /**
     * 获取bindCode信息
     *
     * @param begin 开始时间戳
     */
    public final void queryBindCodeByHttp(long begin) {
        // begin is passed unchanged through every retry, so each trace span measures from the
        // original start() call, not from this request.
        if (!this.started.get()) {
            return;
        }

        if (isExpiring()) {
            completeWithFailure();
        } else {
            final Timer timer = TimeUtil.timer(timeoutSeconds, TimeUnit.SECONDS, () -> {
                if (this.started.get()) {
                    queryBindCodeByHttp(begin);
                }
            });

            // The body carries type 1 and the temporary device id, and the same map is serialised
            // as the input of every trace node this round writes.
            Map<String, Object> requestParam = new HashMap<>(1);
            requestParam.put("type", 1);
            requestParam.put("deviceTmpId", this.deviceTmpId);
            uSDKLogger.d("%s: device query only bindCode by http request param = %s",
                    TAG, requestParam);
            HttpRequestManager.getInstance().getBindCodeOnceByHttp(requestParam, "",
                    this.httpTimeout, new IResponseCallback<BindCodeInfoResponse>() {
                        @Override
                        public void onError(Exception exception) {
                            uSDKLogger.d("%s: query only bind code by http error %s", TAG, exception);
                            // Errors follow the same one-second retry rule as the MQTT path, and a
                            // trace node is written for every error whether or not a retry was
                            // queued; the null output makes reportTrace use the network-exception
                            // code.
                            if (timer.getRemainTime(TimeUnit.SECONDS) >= 1 && started.get()) {
                                timer.cancel();
                                uSDKAsyncTask.execute(() -> queryBindCodeByHttp(begin), 1);
                            }
                            reportTrace(JSON.toJSONString(requestParam), null, System.currentTimeMillis() - begin);
                        }

                        @Override
                        public void onSuccess(BindCodeInfoResponse response) {
                            uSDKLogger.d("%s: query only bind code by http result %s", TAG, response);
                            // A trace node is written only for the success that completes the
                            // actuator; non-success replies, successes arriving after completion,
                            // and any success when no callback was set leave none.
                            if (tryComplete(timer, response)) {
                                reportTrace(JSON.toJSONString(requestParam), response, System.currentTimeMillis() - begin);
                            }
                        }
                    });
        }
    }

    /**
     * @param ipm   入参
     * @param out   出参
     * @param spend 耗时
     */
    public final void reportTrace(String ipm, BindCodeInfoResponse out, long spend) {
        // Builds one DI node for a bind-code HTTP call and adds it to the supplied trace, doing
        // nothing without one. With out null the node code is the network-exception error id and
        // rrt is empty; otherwise the code is the response's retCode and rrt its JSON. Example: an
        // error reply 1200 ms after start() gives span "1200".
        if (trace != null) {
            DITraceNode node = new DITraceNode("bind", "/dcs/device-service-2c/get/device/binding/bindCode",
                    deviceId,
                    out == null ? String.valueOf(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.getErrorId()) : out.getRetCode(),
                    VersionManager.getInstance().getSDKVersion());
            node.add("ipm", ipm);
            node.add("rrt", out == null ? "" : JSON.toJSONString(out));
            node.add("sys", TraceNodeSystem.USDK.name());
            node.add("aId", SDKRuntime.getInstance().getAppId());
            node.add("dId", deviceId);
            node.add("span", String.valueOf(spend));
            node.add("prot", "http");
            node.add("ver", VersionManager.getInstance().getSDKVersion());
            node.add("tk", SDKRuntime.getInstance().getToken());
            node.add("ts", String.valueOf(System.currentTimeMillis()));
            trace.addDITraceNode(node);
        }
    }


    /**
     * 尝试异步通知
     *
     * @param response dto
     * @param timer    定时器
     */
    public final boolean tryComplete(Timer timer, BindCodeInfoResponse response) {
        // Returns true only for the call that delivers the payload: the actuator must still be
        // started, the response must report success, completed must flip from false to true here,
        // and a callback must exist. stop() runs before the callback so rounds already queued find
        // started false.
        if (true != this.started.get()) {
            return false;
        }
        if (response.isSuccess()) {
            if (this.completed.compareAndSet(false, true) && this.callback != null) {
                this.stop();
                timer.cancel();
                this.callback.onSuccess(response.getPayload());
                return true;
            }
        }
        return false;
    }

    /**
     * 尝试异步通知失败
     */
    public final void completeWithFailure() {
        // Reached when a round finds the expiry near; the compareAndSet keeps a failure from
        // following a success and from being delivered twice when both paths expire.
        if (this.completed.compareAndSet(false, true) && this.callback != null) {
            this.stop();
            this.callback.onFailure(ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError());
        }
    }

    /**
     * 是否已过期
     *
     * @return true/false
     */
    public final boolean isExpiring() {
        // expireTime is an absolute timestamp on the System.currentTimeMillis() scale, and 1000 ms
        // or less remaining counts as expiring. Example: now + 1500 is still live, now + 1000 or
        // any past value is expiring, and an unset builder's 0 expires at once.
        return this.expireTime - System.currentTimeMillis() <= 1000;
    }

    /**
     * 建造器
     */
    public static class Builder2 {

        /**
         * 设备id
         */
        public String deviceId;

        /**
         * 设备临时id
         */
        public String deviceTmpId;

        /**
         * 产品类型码
         */
        public String productCode;

        /**
         * 子产品类型码
         */
        public String appTypeCode;

        /**
         * mqtt开关
         */
        public boolean mqttEnabled;

        /**
         * 重试定时器时长（秒）
         */
        public int timeoutSeconds;

        /**
         * 查询模式
         */
        public int mode;

        /**
         * 请求超时时间
         */
        public int httpTimeout;

        /**
         * 获取bindCode过期时间
         */
        public long expireTime;

        /**
         * 链路
         */
        public Trace trace;

        /**
         * 异步监听
         */
        public ICallback<BindCodeInfo> callback;

        /**
         * 设置设备产品类型码
         *
         * @param productCode 产品类型码
         * @return this
         */
        public Builder2 setProductCode(String productCode) {
            this.productCode = productCode;
            return this;
        }

        /**
         * 设置设备临时id
         *
         * @param deviceTmpId 设备临时id
         * @return this
         */
        public Builder2 setDeviceTmpId(String deviceTmpId) {
            this.deviceTmpId = deviceTmpId;
            return this;
        }

        /**
         * 设置设备应用类型码
         *
         * @param appTypeCode 应用类型码
         * @return this
         */
        public Builder2 setAppTypeCode(String appTypeCode) {
            this.appTypeCode = appTypeCode;
            return this;
        }

        /**
         * 设置设备id
         *
         * @param deviceId 设备id
         * @return this
         */
        public Builder2 setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * 设置查询超时时间
         *
         * @param httpTimeout 查询超时时间
         * @return this
         */
        public Builder2 setHttpTimeout(int httpTimeout) {
            this.httpTimeout = httpTimeout;
            return this;
        }

        /**
         * 设置重试定时器时长
         *
         * @param timeoutSeconds 秒数
         * @return this
         */
        public Builder2 setTimeoutSeconds(int timeoutSeconds) {
            // The retry checks compare this timer's remaining time against one second, so with a
            // value of 1 an error reply usually waits for the timer instead of retrying at once.
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        /**
         * 设置查询模式
         *
         * @param mode 查询模式
         * @return this
         */
        public Builder2 setMode(int mode) {
            // Read once by start(); any value other than 1 or 3 ends up on the HTTP-only path.
            this.mode = mode;
            return this;
        }

        /**
         * 设置过期的时间戳
         *
         * @param expireTime 过期的时间戳
         * @return this
         */
        public Builder2 setExpireTime(long expireTime) {
            // Absolute millisecond timestamp, not a duration.
            this.expireTime = expireTime;
            return this;
        }

        /**
         * 设置链路
         *
         * @param trace 链路
         * @return this
         */
        public Builder2 setTrace(Trace trace) {
            this.trace = trace;
            return this;
        }

        /**
         * 设置mqtt开关
         *
         * @param mqtt mqtt开关
         * @return this
         */
        public Builder2 setMqttEnabled(boolean mqtt) {
            this.mqttEnabled = mqtt;
            return this;
        }

        /**
         * 设置异步回调
         *
         * @param callback 异步回调
         * @return this
         */
        public Builder2 setCallback(ICallback<BindCodeInfo> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 构建实例
         *
         * @return 实例
         */
        public BindCodeActuator build() {
            // Each call creates a new actuator from the current values; unset fields stay null,
            // false or 0, so mode 0 queries HTTP only and expireTime 0 fails the first round at
            // once.
            return new BindCodeActuator(this);
        }

        /**
         * Static accessors read by the actuator's constructor; each returns the field as set, or
         * its default if never set.
         */
        public static String getDeviceId(Builder2 builder) {
            return builder.deviceId;
        }

        public static String getDeviceTmpId(Builder2 builder) {
            return builder.deviceTmpId;
        }

        /**
         * Returns a raw ICallback, which the constructor assigns to its ICallback<BindCodeInfo>
         * field unchecked.
         */
        public static ICallback getCallback(Builder2 builder) {
            return builder.callback;
        }

        public static boolean isMqttEnabled(Builder2 builder) {
            return builder.mqttEnabled;
        }

        public static String getProductCode(Builder2 builder) {
            return builder.productCode;
        }

        public static String getAppTypeCode(Builder2 builder) {
            return builder.appTypeCode;
        }

        public static int getMode(Builder2 builder) {
            return builder.mode;
        }

        public static int getTimeoutSeconds(Builder2 builder) {
            return builder.timeoutSeconds;
        }

        public static int getHttpTimeout(Builder2 builder) {
            return builder.httpTimeout;
        }

        public static long getExpireTime(Builder2 builder) {
            return builder.expireTime;
        }

        public static Trace getTrace(Builder2 builder) {
            return builder.trace;
        }
    }
}
