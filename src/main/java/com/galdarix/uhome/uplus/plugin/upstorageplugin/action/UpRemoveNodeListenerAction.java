/*
 * Removes a node change listener in the same way as the data listener removal. The key comes from
 * the storageName argument, and the listener is taken out of the subscriber manager under
 * eventName_key. It is then unregistered from storage as a node listener before success is
 * returned.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;

import org.json.JSONObject;

public class UpRemoveNodeListenerAction extends UpStoragePluginAction {

    public static final String ACTION = "removeNodeListenerForStorage";

    public UpRemoveNodeListenerAction(final PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String callbackContext, JSONObject args, Activity cordova) {
        super.execute(callbackContext, args, cordova);
        // getKey reads the storageName field rather than key, so callers must send storageName for
        // this action.
        String key = getKey(args);
        String eventName = getEventName();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(eventName)) {
            invokeParameterFailureResult(args);
            return;
        }
        JSONObject result;
        OnDataChangeListener listener;
        result = createSuccessResult(null);
        String subKey = eventName + "_" + key;
        listener = null;
        if (subscriberManager != null && subscriberManager.get() != null) {
            Object temp = subscriberManager.get().unsubscribeEvent(subKey);
            listener = (OnDataChangeListener) temp;
        }
        // No listener under that subscription key leaves storage untouched, and the result is
        // still success.
        if (listener != null) {
            UpPluginStorageManager.getInstance().getStorage().unregisterNodeChangeListener(key, listener);
        }
        onResult(result);
    }
}
