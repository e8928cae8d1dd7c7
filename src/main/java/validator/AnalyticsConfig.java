/*
 * Shared holder of analytics settings (app id, app key, channel id and name, plus an Android
 * Context), reached through getInstance and filled by plain setters. isConfigValid checks only
 * that the app id and app key are non-empty, logging which one is missing; the channel fields and
 * context are never checked.
 */
package validator;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

public class AnalyticsConfig {
    public String appId;
    public String appKey;
    public String channelId;
    public String channelName;
    public Context context;

    public static AnalyticsConfig getInstance() {
        return ConfigHolder.getInstance();
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public Context getContext() {
        return context;
    }

    public void setAppId(String _appId) {
        appId = _appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setChannelId(String _channelId) {
        channelId = _channelId;
    }

    public void setChannelName(String _channelName) {
        channelName = _channelName;
    }

    /**
     * Checks the app id before the app key and stops at the first gap, so a config missing both
     * logs only the app id error.
     */
    public boolean isConfigValid() {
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


    /**
     * The shared instance is built when this holder class is first initialized; the constructor is
     * public, so separate instances remain possible.
     */
    public static class ConfigHolder {
        public static AnalyticsConfig instance = new AnalyticsConfig();

        public static AnalyticsConfig getInstance() {
            return instance;
        }
    }

}
