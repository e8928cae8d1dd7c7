/*
 * Undoes the add action. It builds the same "NetworkChanged_" plus key and unsubscribes it. When
 * the subscriber manager returns the stored object, it unregisters that object from the network
 * helper as a NetStateChangeListener. A missing subscriber manager is reported as a failure.
 */
package com.galdarix.uhome.uplus.plugin.upnetworkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpNetworkPluginManager;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.UpPluginNetworkHelper;
import com.galdarix.uhome.uplus.plugin.upnetworkplugin.log.Log;

import org.json.JSONObject;

public class UpRemoveNetStateEventListenerAction extends UpNetworkPluginAction {

    private static final String TAG = UpRemoveNetStateEventListenerAction.class.getSimpleName();
    public static final String ACTION = "removeNetStateEventListenerForNetwork";
    public UpRemoveNetStateEventListenerAction(PluginPlatform nativePlatform) {
        super(nativePlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String platform, JSONObject params, Activity activity) {
        super.execute(platform, params, activity);
        String key = getKey(params);
        Log.logger().info(TAG + " UpRemoveNetStateEventListenerAction key= " + key);
        final String eventKey = "NetworkChanged_" + key;
        if (subscriberManager != null && subscriberManager.get() != null) {
            // Returns what was subscribed under the key, or null if nothing was. An unknown or
            // repeated key therefore still succeeds without unregistering anything.
            Object object = subscriberManager.get().unsubscribeEvent(eventKey);
            if (object!=null) {
                // The add action subscribes its NetStateChangeListener under this same key, which
                // is what lets this cast match.
                UpNetworkPluginManager.getInstance().getUpPluginNetworkHelper().unregisterNetStateChange(activity.getApplicationContext(), (UpPluginNetworkHelper.NetStateChangeListener) object);
            }
            onResult(createSuccessResult(null));
        } else {
            invokeFailResult("UpPluginSubscriberManager is null", null);
        }

    }

    @Override
    public boolean isListener() {
        return true;
    }
}
