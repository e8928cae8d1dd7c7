/*
 * Broadcasts a badge count for the app's launcher icon and names the app by the package and class
 * of its launch activity. The delegate keeps only the application context, so it does not hold the
 * caller's activity. When the app has no launch activity, nothing is sent.
 */
package com.galdarix.uhome.uppush.delegate.badage.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.uppush.Log;

/**
 * Sets the app icon's badge through the launchers' badge broadcast, naming the app's launch
 * activity.
 */
public class UpBadgeDelegate {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Context context;

    public UpBadgeDelegate(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setBadge(int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent or a component there is nothing to name in the broadcast, so the
        // call only logs and returns.
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            Log.logger().warn("setBadge {} but the app has no launch activity", count);
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are clamped, e.g. -3 is sent as 0. The log below still shows the count
        // as it was passed.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        Log.logger().info("setBadge {}", count);
    }
}
