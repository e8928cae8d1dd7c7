/*
 * Answers the app-info plugin call with one JSON object built from the manager's provider: app
 * identity and version, user-center credentials and URL, gray and test modes, a server environment
 * label, a preview flag, platform, OS version and version code. Private helpers normalize the
 * values that need it: the environment code is mapped to a label, the OS version is padded to
 * three parts, the preview int becomes a boolean, and the version code is chosen between two
 * provider getters by OS level. An exception stops the filling but still leads to a success reply.
 */
package com.galdarix.uhome.uplus.plugin.upappinfoplugin.action;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.util.JsonUtils;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.IProvider;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.log.UpAppInfoLog;

import org.json.JSONObject;

public class GetAppInfoAction extends UpAppInfoPluginAction {
    private static final String TAG = "GetAppInfoAction";

    public static final String ACTION = "getAppInfoForAppInfo";
    public static final String KEY_IS_GUEST_MODE = "isGuestMode";

    public GetAppInfoAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity activity) {
        super.execute(action, params, activity);

        JSONObject valueJson = new JSONObject();
        // Every put reads the provider again through the singleton, and the order of puts decides
        // which keys are present if a later getter throws.
        try {
            JsonUtils.put(valueJson, "appId", UpAppInfoPluginManager.getInstance().getiProvider().getAppId());

            JsonUtils.put(valueJson, "appKey", UpAppInfoPluginManager.getInstance().getiProvider().getAppKey());

            JsonUtils.put(valueJson, "clientId", UpAppInfoPluginManager.getInstance().getiProvider().getClientId());

            JsonUtils.put(valueJson, "appVersion", UpAppInfoPluginManager.getInstance().getiProvider().getVersionName());

            JsonUtils.put(valueJson, "haierClientId", UpAppInfoPluginManager.getInstance().getiProvider().getUserCenterClientId());

            JsonUtils.put(valueJson, "haierClientSecret", UpAppInfoPluginManager.getInstance().getiProvider().getUserCenterSecret());

            JsonUtils.put(valueJson, "haierUserCenterUrl", UpAppInfoPluginManager.getInstance().getiProvider().getUserCenterUrl());

            JsonUtils.put(valueJson, "grayMode", UpAppInfoPluginManager.getInstance().getiProvider().isGrayMode());

            JsonUtils.put(valueJson, "testMode", UpAppInfoPluginManager.getInstance().getiProvider().getTestMode());

            JsonUtils.put(valueJson, "env", getAppEnv());

            JsonUtils.put(valueJson, "isPreViewEnv", getPreViewEnv(activity));

            JsonUtils.put(valueJson, "platform", "Android");

            JsonUtils.put(valueJson, "OSversion", getBuildVersion());

            // The idfa key is always sent as an empty string from this platform.
            JsonUtils.put(valueJson, "idfa", "");

            JsonUtils.put(valueJson, "versionCode", getLongVersionCode());
        } catch (Exception e) {
            UpAppInfoLog.logger().error(TAG + "execute err: " + e.getMessage());
        }
        // This call sits outside the try, so the caller always gets a success reply, even when the
        // object is partial or empty.
        invokeSuccessResult(valueJson);
    }

    /**
     * Maps the provider's server env code to a display label by exact, case-sensitive match; null
     * or any unknown code falls back to the same label as SHENGCHAN.
     */
    private String getAppEnv() {
        String appEnv = UpAppInfoPluginManager.getInstance().getiProvider().getServerEnv();
        UpAppInfoLog.logger().info("appEnv = {}", appEnv);
        String env = "生产";
        if (TextUtils.equals(appEnv, "SHENGCHAN")) {
            env = "生产";
        } else if (TextUtils.equals(appEnv, "YANSHOU")) {
            env = "验收";
        } else if (TextUtils.equals(appEnv, "LIANTIAO")) {
            env = "联调";
        } else if (TextUtils.equals(appEnv, "YANZHENG")) {
            env = "验证";
        }
        return env;
    }

    /**
     * 获取系统版本，不足三段时补".0"，如：13-->13.0.0；13.4-->13.4.0
     *
     * @return
     */

    private String getBuildVersion() {
        StringBuilder stringBuilder = new StringBuilder(UpAppInfoPluginManager.getInstance().getiProvider().getBuildVersion());
        // Counts dot-separated parts: "13" gives 1 part and becomes "13.0.0", "13.4" gives 2 and
        // becomes "13.4.0", and three or more parts are returned unchanged.
        int length = stringBuilder.toString().split("\\.").length;
        if (length == 1) {
            stringBuilder.append(".0.0");
        } else if (length == 2) {
            stringBuilder.append(".0");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns true only when the provider reports exactly 1; any other number, or a
     * NameNotFoundException from the provider, yields false.
     */
    private boolean getPreViewEnv(Context context) {
        boolean value = false;
        try {
            int ret = UpAppInfoPluginManager.getInstance().getiProvider().getPreview(context);
            UpAppInfoLog.logger().error(TAG + "getPreViewEnv value: " + ret);
            if (1 == ret) {
                value = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            UpAppInfoLog.logger().error(TAG + "getPreViewEnv err: " + e.getMessage());
        }
        return value;
    }

    /**
     * Above Pie, as the provider reports it, the long version code is used unless it is 0, in
     * which case the int code is taken instead, so long 0 and int 120 give 120; older levels use
     * the int code directly.
     */
    private long getLongVersionCode() {
        long result = 0;
        IProvider iProvider = UpAppInfoPluginManager.getInstance().getiProvider();
        if (iProvider.osVersionGreaterAndroidPie()) {
            result = iProvider.getLongVersionCode();
            if (result == 0) {
                result = iProvider.getVersionCode();
            }
        } else {
            result = iProvider.getVersionCode();
        }
        return result;
    }
}
