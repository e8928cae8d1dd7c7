package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;

/**
 * Helpers of the Flutter container.
 */
public class FlutterUtil {
    private static final String KEY_MESSAGE_DATA = "messageData";

    /**
     * Reads an Android system property; the default when it is unset or can't be read.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            VdnPluginLog.logger().warn("getSystemProperty {} failed: {}", key, e.toString());
            return defaultValue;
        }
    }

    /**
     * Sends a local broadcast with the action given and the data as its "messageData" extra.
     */
    public static void sendLocalBroadcast(Context context, String action, String data) {
        Intent intent = new Intent(action);
        intent.putExtra(KEY_MESSAGE_DATA, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
