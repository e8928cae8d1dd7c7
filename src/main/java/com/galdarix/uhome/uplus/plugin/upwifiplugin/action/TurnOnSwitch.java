/*
 * Turns on the switch for the protocol named in the JSON parameters by calling the shared provider
 * with the calling activity and an operation type. It then forwards the provider's result code and
 * message unchanged when the provider's callback runs.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.BaseResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import org.json.JSONObject;

public class TurnOnSwitch extends UpWifiPluginAction {

    public static final String ACTION_NAME = "turnOnSwitchForWifiPlugin";

    public TurnOnSwitch(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("TurnOnSwitchAction execute param is {}", param);
        ProtocolType protocolType = WifiUtil.convertToProtocolType(param);
        // optInt falls back to 0 when operateType is missing or cannot be read as a number, so a
        // call without it behaves like an explicit 0; the provider decides what each value means.
        int operateType = param.optInt("operateType", 0);
        UpWifiPluginManager.getInstance().getWifiPluginProvider().turnOnSwitch(activity, protocolType, operateType,
                (BaseResult turnOnSwitchResult) -> {
                    // No success or failure decision is made here; the caller gets whatever code
                    // and message the provider put in BaseResult.
                    invokeResult(turnOnSwitchResult.getExtraCode(), turnOnSwitchResult.getExtraInfo());
                });
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
