/*
 * Static entry point of the analytics SDK. init loads settings into the shared SdkConfig
 * singleton, sets logging, reads the reporting policy from the manifest and starts periodic tasks,
 * so it must run before anything reads SdkConfig's config or context. Records are serialized
 * payloads saved per session and user through AnalyticsDao under a cmd code, which PayloadBuilder
 * later uses to decode them. Sending walks the stored user ids and hands each one to BatchSender,
 * either on the realtime schedule or when sendPendingBatches is called, and trace calls are
 * forwarded to TraceManager.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.analytics.dao.AnalyticsDao;
import com.galdarix.uhome.analytics.dao.DataItem;
import com.galdarix.uhome.analytics.dao.EventHeader;
import com.galdarix.uhome.analytics.model.ProtoBufHttpHead;
import com.galdarix.uhome.analytics.model.SyncLocks;
import com.galdarix.uhome.analytics.protobuffer.MessageAnalytics.ExceptionData;
import com.galdarix.uhome.analytics.util.HeaderBuilder;
import com.galdarix.uhome.analytics.util.NetworkUtil;
import com.galdarix.uhome.uAnalytics.AnalysisConfig;
import com.galdarix.uhome.uAnalytics.LogLevel;
import com.galdarix.uhome.uAnalytics.PolicyConst;
import com.galdarix.uhome.uAnalytics.TraceParameters;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AnalyticsManager {

    private static Map<String, String> customProperties = new HashMap<>();

    private static String userId = "";
    private static String channel = null;

    private static String appIdCache;
    private static String appKeyCache;

    private static double reportIntervalMinutes = 0;
    private static double cleanIntervalMinutes = 0;
    private static boolean debugEnabled = false;
    private static LogLevel logLevel = LogLevel.DEBUG;

    /**
     * Captured when the class loads. It is the same instance getInstance returns elsewhere, so
     * values written here are seen by PayloadBuilder and the scheduled tasks.
     */
    private static SdkConfig config = SdkConfig.getInstance();

    /**
     * Exceptions are stored with cmd 1005, the code addBatchPa decodes as ExceptionData. The
     * payload uses the throwable's stack text and an empty extra-info string.
     */
    public static void saveException(Context context, Throwable throwable) {
        if (context == null || throwable == null) {
            uSDKLogger.w(("save throwable with context=" + context) + " throwable=" + throwable);
            return;
        }
        ExceptionData exData = PayloadBuilder.buildExceptionData(throwable, "", context).build();
        saveRecord(context, exData.toByteArray(), 1005);
        NetworkUtil.logProtoMessage(exData);
    }

    /**
     * Sends each stored user's data in turn and stops at the first user whose send reports
     * failure, leaving later users for the next run.
     */
    public static void sendPendingBatches(Context context) {
        ArrayList<String> uids = AnalyticsDao.getInstance(context).getUserIds();
        uSDKLogger.d("user_id count = %d", uids.size());
        for (int i = 0; i < uids.size(); i++) {
            Boolean aBoolean = BatchSender.sendBatchData(context, uids.get(i));
            if (!aBoolean) {
                break;
            }
        }
    }

    public static void saveRecord(Context context, byte[] data, int cmd) {
        saveRecordWithHead(context, data, cmd, null);
    }

    /**
     * The class-level lock serializes saves. The current session must parse as a long: a null
     * session drops the record, and a non-numeric one is logged and dropped. A null user id is
     * stored as an empty string, and head is turned into header entries by HeaderBuilder and
     * inserted with the event.
     */
    public static synchronized void saveRecordWithHead(Context context, byte[] data, int cmd, ProtoBufHttpHead head) {
        String session = getSession();
        if (session == null) {
            uSDKLogger.w("saveDatabase with null session");
            return;
        }
        try {
            DataItem eventItem = new DataItem();
            eventItem.setSession(Long.parseLong(session));
            eventItem.setContentData(data);
            eventItem.setCmd(cmd);
            String uid = getUserId();
            if (uid == null) {
                uid = "";
            }
            eventItem.setUid(uid);
            List<EventHeader> headers = HeaderBuilder.buildHeaders(head);
            boolean success = AnalyticsDao.getInstance(context).insertEvent(eventItem, headers);
            uSDKLogger.d("saveDatabase: %s, result: %s", session, success);
        } catch (NumberFormatException e) {
            uSDKLogger.e("parse session with %s fail -> %s", session, e);
        }
    }

    private static int getBuildFlag() {
        return 5;
    }

    /**
     * Copies the caller's config and context into SdkConfig and reads the app id and key from the
     * manifest. checkConfig logs when either is missing but does not stop init.
     */
    private static void applyConfig(AnalysisConfig analysisConfig) {
        config.setConfig(analysisConfig);

        config.setContext(analysisConfig.getContext());

        String appId = NetworkUtil.getManifestValue(analysisConfig.getContext(), "U_ANALYTICS_APPID");
        config.setAppId(appId);

        String appKey = NetworkUtil.getManifestValue(analysisConfig.getContext(), "U_ANALYTICS_APPKEY");
        config.setAppKey(appKey);

        config.checkConfig();

    }

    private static void applyPolicyFromManifest(Context context) {
        String packagePolicy = NetworkUtil.getManifestValue(context, "U_ANALYTICS_POLICY");
        applyPolicy(PolicyConst.policyOfValue(packagePolicy));
    }

    private static void initComponents(Context context) {
        ExceptionCatcher.applyConfig(context);
    }

    private static void applyPolicy(PolicyConst policy) {
        uSDKLogger.i("policy: %s", policy.getValue());

        updatePolicy(policy);
        schedulePolicyTasks(policy);
    }

    private static void updatePolicy(PolicyConst policy) {
        synchronized (SyncLocks.lock) {
            SdkConfig.getInstance().setPolicy(policy);
        }
    }

    private static void schedulePolicyTasks(PolicyConst policy) {
        if (policy == PolicyConst.UANALYTICS_REALTIME) {
            // The report interval is given in minutes and converted to whole seconds: 1.5 gives
            // 90, and anything under 1/60 of a minute truncates to 0.
            int reportIntervalSeconds = (int) (SdkConfig.getInstance().getConfig().getReportIntervalTime() * 60);
            // Each call adds new periodic tasks that start immediately; nothing here cancels tasks
            // scheduled earlier.
            uSDKAsyncTask.scheduleWithFixedDelay(
                    AnalyticsManager::sendRealtimeBatch,
                    0,
                    reportIntervalSeconds,
                    TimeUnit.SECONDS
            );
        }

        // Cleanup runs under every policy, using the clean interval directly as minutes.
        uSDKAsyncTask.scheduleWithFixedDelay(
                AnalyticsManager::cleanDatabase,
                0,
                SdkConfig.getInstance().getConfig().getCleanIntervalTime(),
                TimeUnit.MINUTES
        );
    }

    /**
     * Skips the round when the network is down and catches every Exception, so one failed round
     * does not escape the periodic task.
     */
    private static void sendRealtimeBatch() {
        try {
            Context context = SdkConfig.getInstance().getContext();
            if (!NetworkUtil.isNetworkAvailable(context)) {
                uSDKLogger.d("network error, do not send batch data!");
                return;
            }
            uSDKLogger.d("real time policy send batch data...");
            sendPendingBatches(context);
            uSDKLogger.d("real time policy send batch data finish");
        } catch (Exception e) {
            uSDKLogger.e("send batch event data error", e);
        }
    }

    private static void cleanDatabase() {
        AnalyticsDao analyticsDao = AnalyticsDao.getInstance(SdkConfig.getInstance().getContext());
        analyticsDao.purgeStaleData();
        analyticsDao.deleteExpiredTraces();
    }

    /**
     * Reads the level from the stored AnalysisConfig, so applyConfig must have run first.
     */
    private static void applyLogLevel() {
        if (getBuildFlag() != 5) return;
        AnalysisConfig analysisConfig = SdkConfig.getInstance().getConfig();
        setLogLevel(analysisConfig.getLogLevel());
        uSDKLogger.i("uAnalytics version is %s", "3.9.0_20251223183242");
    }
    public static void setChannel(String ch) {
        channel = ch;
    }
    /**
     * A null level is ignored and leaves the current level in place.
     */
    public static void setLogLevel(LogLevel level1) {
        if (level1 == null) {
            uSDKLogger.i("setLogLevel with null so do nothing");
            return;
        }
        if (getBuildFlag() != 5) return;
        logLevel = level1;

        // logger filter mask for the chosen level
        int filterMask = (level1 == LogLevel.DEBUG ? 1
                : level1 == LogLevel.INFO ? 2
                : level1 == LogLevel.ERROR ? 8
                : level1 == LogLevel.WARNING ? 4
                : 16);
        // For example, WARNING gives 4 and any level not listed gives 16. The module name is
        // registered with the logger on every call.
        uSDKLogger.setLogLevel(filterMask);
        uSDKLogger.registerModel("uAnalytics", "3.9.0");
    }

    static LogLevel getLogLevel2() {
        return logLevel;
    }

    public static void traceEvent(Context context, String entName, HashMap<String, String> map) {
        TraceManager.getInstance().onTraceEvent(context, entName, map);
    }

    /**
     * Order matters: applyConfig fills SdkConfig's config and context, which applyLogLevel reads
     * and the policy tasks use for intervals, context and database access.
     */
    public static void init(AnalysisConfig analysisConfig) {
        applyConfig(analysisConfig);
        applyLogLevel();
        applyPolicyFromManifest(analysisConfig.getContext());
        initComponents(analysisConfig.getContext());
    }

    /**
     * The channel is read from the manifest only when none is set or the value is empty. A value
     * from setChannel takes precedence, and an empty manifest value is read again on each call.
     */
    public static String getChannel(Context context) {
        if (StringUtil.isEmpty(channel)) {
            channel = NetworkUtil.getManifestValue(context, "U_ANALYTICS_CHANNEL");
        }
        return channel;
    }

    public static String getSession() {
        return SdkConfig.getInstance().getSession();
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * An empty protocol, or a null or empty property map, is logged and dropped before it reaches
     * TraceManager's cache.
     */
    public static void offerTrace(String protocol, HashMap<String, String> properties) {
        if (TextUtils.isEmpty(protocol)) {
            uSDKLogger.e("offerTrace:The protocol is null can not process trace event!");
            return;
        }
        if (properties == null || properties.size() == 0) {
            uSDKLogger.e("offerTrace with null map");
            return;
        }
        TraceManager.getInstance().cacheTrace(protocol, properties);
    }

    /**
     * Synchronized so concurrent calls apply one after another. The new parameters are stored
     * first, then the catcher starts for policy 1 using SdkConfig's context or stops for any other
     * value. TraceManager then receives both the new and the previous parameters; the previous
     * value is null on the first call.
     */
    public static synchronized void initTrace(TraceParameters traceParameters) {
        uSDKLogger.i("initTrace, %s", traceParameters.toString());
        TraceParameters originParameter = SdkConfig.getInstance().getTraceParameters();
        SdkConfig.getInstance().setTraceParameters(traceParameters);
        if (traceParameters.getTraceReportPolicy() == 1) {
            TraceManager.getInstance().startEscapedFishCatcher(SdkConfig.getInstance().getContext());
        } else {
            TraceManager.getInstance().stopEscapedFishCatcher();
        }
        TraceManager.getInstance().onParametersChanged(traceParameters, originParameter);
    }

}
