/*
 * Returns the activity's current appearance as {"userInterfaceStyle": value}, with the value taken
 * unchanged from the provider. Any exception gives a failure result instead. Unlike the appearance
 * listener action, there is no SDK-level check here, and the value is not mapped to "dark" or
 * "light" in this code.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

/**
 * <p>
 * GetUserInterfaceStyle
 */
public class GetUserInterfaceStyleAction extends UpSystemPluginAction {
    private static final String TAG = GetUserInterfaceStyleAction.class.getSimpleName();
    public static final String ACTION = "getUserInterfaceStyleForAction";

    /**
     * 用户界面样式
     */
    private static final String KEY_USER_INTERFACE_STYLE = "userInterfaceStyle";

    public GetUserInterfaceStyleAction(PluginPlatform platform) {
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

        try {
            // Exceptions from the provider or from genDataObj are both caught below and turned
            // into a failure result.
            String userInterfaceStyle = UpSystemPluginManager.getInstance().getiProvider().getUserInterfaceStyle(activity);

            invokeSuccessResult(genDataObj(KEY_USER_INTERFACE_STYLE, userInterfaceStyle));
        } catch (Exception e) {
            //失败
            UpSystemLog.logger().error(TAG + " execute error: " + e.getMessage());
            invokeFailureResult(null);
        }
    }
}
