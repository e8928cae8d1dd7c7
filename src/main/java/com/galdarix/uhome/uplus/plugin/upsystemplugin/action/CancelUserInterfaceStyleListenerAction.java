/*
 * Undoes the appearance subscription. It takes the stored callback out of the subscriber manager
 * under "<eventName>_<key>" and unregisters it from the activity's application through the
 * provider. Success is reported when nothing was subscribed and also when unregistration throws,
 * since that exception is only logged.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class CancelUserInterfaceStyleListenerAction extends UpSystemPluginAction {

    private static final String TAG = CancelUserInterfaceStyleListenerAction.class.getSimpleName();
    public static final String ACTION = "cancelUserInterfaceStyleSubscriptionForAction";

    public CancelUserInterfaceStyleListenerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpSystemLog.logger().info(TAG + " execute arguments:" + args);

        String listenerKey = getKey(args);

        if (TextUtils.isEmpty(listenerKey)) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }
        // The name is built before the event-name check, but when the event name is empty the
        // method returns before the name is used.
        String keyName = getEventName() + "_" + listenerKey;
        if (TextUtils.isEmpty(getEventName())) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }

        // Removal from the subscriber manager happens first, so the entry is gone even if
        // unregistering below fails.
        Object callback = subscriberManager.get().unsubscribeEvent(keyName);
        // instanceof is also false for null, so a missing subscription skips unregistration.
        if (callback instanceof ComponentCallbacks) {
            try {
                // Uses the activity's application, the same object the add action registered the
                // callback on.
                Application application = activity.getApplication();
                UpSystemPluginManager.getInstance().getiProvider().unregisterComponentCallbacks(application, (ComponentCallbacks) callback);
            } catch (Exception e) {
                UpSystemLog.logger().error(TAG + " unregisterComponentCallbacks Exception:" + e.getMessage());
            }
        }
        onResult(createSuccessResult(null));
    }
}
