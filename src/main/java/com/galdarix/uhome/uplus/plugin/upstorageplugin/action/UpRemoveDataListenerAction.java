/*
 * Handles a request to stop watching one storage key for data changes. It checks the key and the
 * event name, takes the listener stored under the subscription key eventName_key out of the
 * subscriber manager, and detaches that listener from storage when one was found. It reports
 * success whether or not a listener was found.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;

import org.json.JSONObject;

/**
 * 移除数据监听
 */
public class UpRemoveDataListenerAction extends UpStoragePluginAction {

    public static final String ACTION = "removeDataListenerForStorage";

    public UpRemoveDataListenerAction(final PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackContext, JSONObject args, Activity cordova) {
        super.execute(callbackContext, args, cordova);
        String key = JsonUtil.optString(args, "key");
        String eventName = getEventName();
        // If either value is missing or empty, the call ends with the parameter failure result and
        // nothing is unsubscribed.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(eventName)) {
            invokeParameterFailureResult(args);
            return;
        }
        JSONObject result;
        OnDataChangeListener listener;
        result = createSuccessResult(null);
        // For event name ev and key k, the subscription key is ev_k. It must match the key used
        // when the listener was added.
        String subKey = eventName + "_" + key;
        listener = null;
        if (subscriberManager != null && subscriberManager.get() != null) {
            Object temp = subscriberManager.get().unsubscribeEvent(subKey);
            listener = (OnDataChangeListener) temp;
        }
        // A null listener means nothing was subscribed under that key, so a repeated removal still
        // reports success.
        if (listener != null) {
            UpPluginStorageManager.getInstance().getStorage().unregisterDataChangeListener(key, listener);
        }
        onResult(result);
    }
}
