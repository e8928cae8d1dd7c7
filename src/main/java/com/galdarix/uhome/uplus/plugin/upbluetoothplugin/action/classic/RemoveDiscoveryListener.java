/*
 * Detaches a classic discovery listener by unsubscribing this call's event name from the
 * subscriber manager. If that yields a listener, the listener is also removed from
 * BluetoothClassicManager, so found devices stop reaching it.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.listener.BluetoothDiscoveryListener;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Detaches the discovery listener subscribed under this call's event name.
 */
public class RemoveDiscoveryListener extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicCancelDeviceSearchListener";

    public RemoveDiscoveryListener(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        String eventName = getEventName();
        // An empty event name or an absent subscriber manager leaves nothing to look up, so the
        // call fails as a parameter error.
        if (TextUtils.isEmpty(eventName) || subscriberManager.get() == null) {
            invokeParameterFailureResult(jsonObject);
            return;
        }
        Object listener = subscriberManager.get().unsubscribeEvent(eventName);
        // When nothing was subscribed under the name, the manager is left as it is and the call
        // still answers success.
        if (listener != null) {
            BluetoothClassicManager.getInstance().removeDiscoveryListener((BluetoothDiscoveryListener) listener);
        }
        onResult(createSuccessResult(null));
    }

    @Override
    public boolean isListener() {
        return true;
    }
}
