/*
 * Reports whether one app from a fixed set is installed. It maps the short appName argument to a
 * package name, asks the provider, and returns {"isInstalled": true or false}.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppInstallAction extends UpSystemPluginAction {

    public static final String ACTION = "checkAppInstallForSystem";

    public CheckAppInstallAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        final String appName = JsonUtil.optString(args, "appName");
        String packageName = "";
        // A missing or empty appName gets an illegal-argument result.
        if (TextUtils.isEmpty(appName)) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }
        // Matching is exact and case-sensitive, so "QQ" matches but "qq" does not. Any other name
        // leaves packageName empty.
        switch (appName) {
            case "weixin":
                packageName = "com.tencent.mm";
                break;
            case "alipay":
                packageName = "com.eg.android.AlipayGphone";
                break;
            case "QQ":
                packageName = "com.tencent.mobileqq";
                break;
            case "weibo":
                packageName = "com.sina.weibo";
                break;
            case "unionpay":
                packageName = "com.unionpay";
                break;
        }
        // An unrecognised appName gets the same illegal-argument result as an empty one.
        if (TextUtils.isEmpty(packageName)) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }
        boolean installed = UpSystemPluginManager.getInstance().getiProvider().checkAppInstall(activity, packageName);
        JSONObject data = new JSONObject();
        try {
            // If put throws, the stack trace is printed and an empty object is still returned as
            // success.
            data.put("isInstalled", installed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeSuccessResult(data);
    }
}
