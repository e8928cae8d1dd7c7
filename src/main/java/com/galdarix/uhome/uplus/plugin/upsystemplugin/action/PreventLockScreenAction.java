/*
 * Handles the preventLockScreenForAction call by reading the boolean "prevent" from the
 * parameters. It then adds or clears FLAG_KEEP_SCREEN_ON on the activity's window through the
 * provider held by UpSystemPluginManager, and reports success. If "prevent" is missing or not a
 * boolean, or the provider throws, the caller gets an H5 illegal-argument result that echoes the
 * raw parameters.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.view.WindowManager;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

public class PreventLockScreenAction extends UpSystemPluginAction{

    private static final String TAG = PreventLockScreenAction.class.getSimpleName();

    public static final String ACTION = "preventLockScreenForAction";

    public PreventLockScreenAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject parameters, Activity activity) {
        super.execute(pluginUnid, parameters, activity);

        // Serialized once, before the try, so the same text can be logged here and echoed back in
        // the illegal-argument message.
        String arguments = parameters.toString();
        UpSystemLog.logger().debug(TAG + "execute arguments:" + arguments);

        try {
            if (parameters.getBoolean("prevent")) {
                UpSystemPluginManager.getInstance().getiProvider().addFlags(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                UpSystemPluginManager.getInstance().getiProvider().clearFlags(activity,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            invokeSuccessResult(null);
        } catch (Exception e) {
            UpSystemLog.logger().warn("execute could not get prevent feild");
            invokeIllegalEmptyResultH5(arguments, null);
        }
    }
}
