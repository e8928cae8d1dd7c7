/*
 * Exposes static analytics entry points that initialize the analytics stack on demand and forward
 * work to AnalyticsManager. The isInitAnalysis flag gates init and stopSDK through compareAndSet.
 * As a result, init runs AnalyticsManager.init and the default trace setup once per start, and
 * stopSDK shuts TraceManager down once per stop. getVersion, setChannel, setLogLevel and
 * onTraceEvent first call assertInitAnalysis, which builds a default config if nothing has
 * initialized yet. Most other methods are deprecated and have no effect.
 */
package com.galdarix.uhome.uAnalytics;

import android.app.Activity;
import android.content.Context;

import com.galdarix.uhome.analytics.scheduling.TaskScheduler;
import com.galdarix.uhome.analytics.trace.SdkConfig;
import com.galdarix.uhome.analytics.trace.AnalyticsManager;
import com.galdarix.uhome.analytics.trace.TraceManager;
import com.galdarix.uhome.analytics.util.TransportFactory;
import com.galdarix.uhome.analytics.model.ProtoBufHttpHead;
import com.galdarix.library.common.logger.uSDKLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用来统计用户行为等的数据。
 */
public class MobEvent {

    /**
     * SDK版本标识号
     */
    public static final String UANALYTICS_VERSION = "3.9.0_20251223183242";

    /**
     * True between a successful init and the next stopSDK.
     */
    private static AtomicBoolean isInitAnalysis = new AtomicBoolean(false);
    /**
     * Scheduler used by setChannel and by non-batched onTraceEvent, so their AnalyticsManager
     * calls run off the caller's thread.
     */
    private static TaskScheduler sHandler = TransportFactory.getTransport(1);

    /**
     * Two threads may both see false and both build a default config, but init's compareAndSet
     * lets only one of them initialize.
     */
    private static void assertInitAnalysis(Context context) {
        if (isInitAnalysis.get() == false) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            AnalysisConfig config = new AnalysisConfig.Builder(context).build();
            init(config);
        }
    }


    /**
     * 用application context初始化Analysis
     */
    public static void init(AnalysisConfig config) {
        // Once any call has initialized analytics, a later init with a custom config is ignored.
        // init must therefore come before any other MobEvent call for its settings to apply. After
        // stopSDK the flag is false again, so the next call initializes anew.
        if (isInitAnalysis.compareAndSet(false, true)) {
            AnalyticsManager.init(config);
            // Passing null makes initTrace fall back to the default trace parameters.
            initTrace(null);
        }
    }


    /**
     * @param isCatch 是否catch到异常上报
     * @deprecated 已弃用，不再生效
     */
    @Deprecated
    public static void setExceptionCatchEnabled(Context context, Boolean isCatch) {
        // A null Boolean is treated as false before delegating to the no-op overload.
        setExceptionCatchEnabled(context, isCatch == null ? false : isCatch.booleanValue());
    }

    /**
     * @param isCatch 是否catch到异常上报
     * @deprecated 已弃用，不再生效
     */
    @Deprecated
    public static void setExceptionCatchEnabled(Context context, boolean isCatch) {
        //do NOTHING
    }

    /**
     * 获取版本号
     */
    public static String getVersion(Context context) {
        // Calling this initializes analytics with a default config if it was not yet initialized.
        assertInitAnalysis(context);

        return UANALYTICS_VERSION;
    }

    /**
     * 设置渠道号
     */
    public static void setChannel(Context context, final String channel) {
        assertInitAnalysis(context);
        // channel is captured by the lambda and applied later on the scheduler. setLogLevel below,
        // by contrast, applies its level at once on the caller's thread.
        sHandler.post(() -> AnalyticsManager.setChannel(channel));
    }

    /**
     * 设置日志级别
     */
    public static void setLogLevel(Context context, LogLevel level) {
        assertInitAnalysis(context);
        AnalyticsManager.setLogLevel(level);
    }

    /**
     * @deprecated API调用统计方法，已弃用！
     */
    @Deprecated
    public static void onEventStart(Context context, String event, String traceId) {
        //Do NOTHING!
    }

    /**
     * @deprecated API调用统计方法，已弃用！
     */
    @Deprecated
    public static void onEventEnd(Context context, String event, String traceId) {
        //Do NOTHING!
    }

    /**
     * API调用统计方法,除非由uTrace自行调用该API，其他使用方勿调。
     */
    protected static void onTraceEvent(final Context context, String event, HashMap<String, String> kvs) {
        assertInitAnalysis(context);

        // A null or empty map is dropped with a warning and nothing is queued.
        if (kvs == null || kvs.size() == 0) {
            uSDKLogger.w("Trace event map is empty!");
            return;
        }

        //批量上报策略
        if (SdkConfig.getInstance().getTraceParameters().getTraceReportPolicy() == 2) {
            // Under report policy 2, the event goes to AnalyticsManager's batch path synchronously
            // on the caller's thread and skips the scheduler.
            AnalyticsManager.offerTrace(event, kvs);
            return;
        }

        // The id is read here only for the debug log; a map without the uTraceId key logs null.
        final String traceId = kvs.get("uTraceId");

        //提交到单独的线程执行
        sHandler.post(() -> {
            uSDKLogger.d("onTraceEvent uTraceId = %s", traceId);
            AnalyticsManager.traceEvent(context, event, kvs);
        });
    }

    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(Context context, String event) {
        //do NOTHING
    }

    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(Context context, String event, int time) {
        //do NOTHING
    }

    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(final Context context, String event, Map<String, String> map) {
        //do NOTHING
    }

    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(final Context context, String eventID, Map<String, String> map, int time) {
        //do NOTHING
    }


    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(Context context, String event, ProtoBufHttpHead httpHead) {
        //do NOTHING
    }

    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(Context context, String event, int time, ProtoBufHttpHead httpHead) {
        //do NOTHING
    }

    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(Context context, String event, Map<String, String> map, ProtoBufHttpHead httpHead) {
        //do NOTHING
    }


    /**
     * @deprecated 事件ID统计方法，已弃用
     */
    @Deprecated
    public static void onEvent(Context context, String event, Map<String, String> map, int time, ProtoBufHttpHead httpHead) {
        //do NOTHING
    }

    /**
     * @deprecated 页面轨迹统计方法，已弃用
     */
    @Deprecated
    public static void onPause(Context context) {
        //do NOTHING
    }

    /**
     * @deprecated 页面轨迹统计方法，已弃用
     */
    @Deprecated
    public static void onResume(Context context) {
        //do NOTHING
    }

    /**
     * @deprecated 位置信息上报，已弃用
     */
    @Deprecated
    public static void setAutoLocation(Context context) {
        //do NOTHING
    }

    /**
     * @deprecated 位置信息上报，已弃用
     */
    @Deprecated
    public static void setLocation(Context context, double latitude, double longitude) {
        //do NOTHING
    }




    /**
     * Public and independent of the init flag, so it can reset trace parameters after init; init
     * itself calls it with null.
     */
    public static void initTrace(TraceParameters traceParameters) {
        if (traceParameters == null) {
            uSDKLogger.w("parameters is null, use default traceParameters");
            traceParameters = TraceParameters.getDefaultTraceParameters();
        }

        //配置统计相关必备超参
        AnalyticsManager.initTrace(traceParameters);
    }

    /**
     * 停用analytics
     */
    public static void stopSDK() {
        uSDKLogger.d("stopSDK analytics <%s>", isInitAnalysis.get());
        // Only a change from initialized to stopped shuts TraceManager down, so repeated stops
        // have no effect.
        if (isInitAnalysis.compareAndSet(true, false)) {
            TraceManager.getInstance().shutdown();
        }
    }


    /**
     * @deprecated bindUSDK，已弃用
     */
    @Deprecated
    public static void bindUSDK(Context context, String s) {
        //do NOTHING
    }

    /**
     * @deprecated 绑定用户id，已弃用
     */
    @Deprecated
    public static void bindUserId(Context context, String sn) {
        //do NOTHING
    }

    /**
     * @deprecated 告诉SDK当前应用即将被杀，已弃用
     */
    @Deprecated
    public static void onKillProcess(Context context, Throwable throwable) {
        //do NOTHING
    }

    /**
     * @deprecated 告诉SDK当前应用即将被杀，已弃用
     */
    @Deprecated
    public static void onKillProcess(Context context) {
        //do NOTHING
    }

    /**
     * @deprecated 发送异常信息，已弃用
     */
    @Deprecated
    public static void postException(Context context, Throwable throwable) {
        //do NOTHING
    }

    /**
     * @deprecated 发送异常信息，已弃用
     */
    @Deprecated
    public static void postException(Context context, String error) {
        //do NOTHING
    }

    /**
     * @deprecated 发送异常信息，已弃用
     */
    @Deprecated
    public static void postException(Context context, Throwable throwable, ProtoBufHttpHead info) {
        //do NOTHING
    }

    /**
     * @deprecated 发送异常信息，已弃用
     */
    @Deprecated
    public static void postException(Context context, String error, ProtoBufHttpHead info) {
        //do NOTHING
    }

}
