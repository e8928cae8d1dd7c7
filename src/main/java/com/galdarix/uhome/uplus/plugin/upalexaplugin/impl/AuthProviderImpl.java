/*
 * Android helpers for the auth flow: start an activity from a given intent, look up the installed
 * package for a fixed app id, and test whether the device runs Android P or later. Failures are
 * logged rather than thrown to the caller.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdarix.uhome.uplus.plugin.upalexaplugin.log.UpAlexaPluginLog;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.AuthProvider;

public class AuthProviderImpl implements AuthProvider {
    @Override
    public void openAlexaUrl(Activity activity, Intent intent) {
        // Any exception from startActivity, such as no activity matching the intent, is logged and
        // swallowed, so the caller gets no signal.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            UpAlexaPluginLog.logger().error("AuthProviderImpl openAlexaUrl error: "+e);
        }
    }

    @Override
    public PackageInfo getAlexaPackageInfo(Activity activity) {
        try {
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.amazon.dee.app", 0);
            UpAlexaPluginLog.logger().info("AuthProviderImpl getPackageInfo packageInfo = "+packageInfo);
            return packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the lookup threw, for example because the package is not installed.
        return null;
    }

    @Override
    public boolean checkSdkVersionP() {
        UpAlexaPluginLog.logger().info("AuthProviderImpl isOverAndroidP SDKVersion = " + Build.VERSION.SDK_INT);
        // True on API level 28 (P) and above; the level is logged on every call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
