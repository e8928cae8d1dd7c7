/*
 * Process-wide settings holder shared by the trace classes: context, app key and id, session,
 * policy, the caller's AnalysisConfig and trace parameters. The singleton lives in a holder class,
 * so JVM class initialization creates exactly one instance on first use. Its fields are plain,
 * unsynchronized references that start as null.
 */
package com.galdarix.uhome.analytics.trace;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.uAnalytics.AnalysisConfig;
import com.galdarix.uhome.uAnalytics.PolicyConst;
import com.galdarix.uhome.uAnalytics.TraceParameters;
import com.galdarix.library.common.logger.uSDKLogger;

public class SdkConfig {

    private Context context;

    private String appKey;

    private String appId;

    /**
     * Read by saves and payload builders. While it is null, AnalyticsManager drops records and
     * CommonData gets an empty session.
     */
    private String session;

    private PolicyConst policy;

    private AnalysisConfig config;

    public String getSession() {
        return session;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPolicy(PolicyConst policy) {
        this.policy = policy;
    }

    public AnalysisConfig getConfig() {
        return config;
    }
    public void setConfig(AnalysisConfig config) {
        this.config = config;
    }
    /**
     * Null until initTrace first stores parameters.
     */
    private TraceParameters traceParameters = null;
    public TraceParameters getTraceParameters() {
        return traceParameters;
    }
    public void setTraceParameters(TraceParameters traceParameters) {
        this.traceParameters = traceParameters;
    }

    /**
     * Checks the app id first, then the key, and returns false at the first empty value after
     * logging it.
     */
    public boolean checkConfig() {
        if (TextUtils.isEmpty(getAppId())) {
            uSDKLogger.e("terrible situation because <U_ANALYTICS_APPID> no configuration!!!");
            return false;
        }
        if (TextUtils.isEmpty(getAppKey())) {
            uSDKLogger.e("terrible situation because <U_ANALYTICS_APPKEY> no configuration!!!");
            return false;
        }
        return true;
    }

    public static SdkConfig getInstance() {
        return SdkConfigHolder.instance;
    }

    private static class SdkConfigHolder {

        private static SdkConfig instance = new SdkConfig();
    }
}
