/*
 * Removes the keyboard listener that the add action stored, finding it by the same
 * "<eventName>_<key>" name. It then detaches that listener from the keyboard helper for the
 * activity passed to this call.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.KeyBoardListenerHelper;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class CancelKeyboardListenerAction extends UpSystemPluginAction {
    private static final String TAG = CancelKeyboardListenerAction.class.getSimpleName();

    public static final String ACTION = "cancelKeyboardSubscriptionForAction";


    public CancelKeyboardListenerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpSystemLog.logger().info(TAG + " execute arguments:" + args);
        String pageindex = getKey(args);

        // A missing or empty key gets an illegal-argument result and nothing is unsubscribed.
        if (TextUtils.isEmpty(pageindex)) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }
        //清除键盘监听
        String keyboardUniqueName = getEventName() + "_" + pageindex;
        // unsubscribeEvent hands back the stored object, or null when none exists. On null nothing
        // is detached, yet success is still reported. A stored object of another type would make
        // the cast throw ClassCastException.
        Object listener = subscriberManager.get().unsubscribeEvent(keyboardUniqueName);
        if (listener != null) {
            UpSystemPluginManager.getInstance().getKeyBoardListenerHelper().removeListener(activity, (KeyBoardListenerHelper.OnSoftKeyBoardChangeListener) listener);
        }
        onResult(createSuccessResult(null));
    }


    @Override
    public boolean isListener() {
        return true;
    }
}
