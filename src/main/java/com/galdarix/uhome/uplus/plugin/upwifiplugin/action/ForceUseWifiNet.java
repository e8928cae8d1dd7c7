/*
 * Calls the shared provider's forceUseWiFiNet and passes its result code and message back
 * unchanged once the provider's callback runs. The request parameters are only logged, and nothing
 * is reported until that callback fires.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;

import org.json.JSONObject;

public class ForceUseWifiNet extends UpWifiPluginAction {

    public static final String ACTION_NAME = "forceUseWifiNetForWifiPlugin";

    public ForceUseWifiNet(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("ForceUseWifiNet execute param is {}", param);
        UpWifiPluginManager.getInstance().getWifiPluginProvider().forceUseWiFiNet((BaseResult switchForceUseResult) -> {
            // The code and message are forwarded as they are; this action makes no success or
            // failure decision of its own.
            invokeResult(switchForceUseResult.getExtraCode(), switchForceUseResult.getExtraInfo());
        });
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
