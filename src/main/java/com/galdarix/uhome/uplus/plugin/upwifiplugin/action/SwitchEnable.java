/*
 * Reads from the JSON parameters which protocol the caller is asking about, asks the shared
 * provider for that protocol's switch state, and returns the provider's code and message together
 * with the state as a number.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.SwitchStateResult;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import org.json.JSONObject;

public class SwitchEnable extends UpWifiPluginAction {

    public static final String ACTION_NAME = "switchEnableForWifiPlugin";

    public SwitchEnable(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("SwitchEnableAction execute param is {}", param);
        // WifiUtil turns the parameters into a ProtocolType; the JSON key it reads is decided
        // there, not here.
        ProtocolType protocolType = WifiUtil.convertToProtocolType(param);
        UpWifiPluginManager.getInstance().getWifiPluginProvider().isSwitchEnable(protocolType, (SwitchStateResult isEnableResult) -> {
            // The state is sent as its enum ordinal, so callers see positions such as 0 or 1;
            // reordering or inserting SwitchState constants changes the numbers they receive.
            invokeResult(isEnableResult.getExtraCode(), isEnableResult.getExtraInfo(), isEnableResult.getSwitchState().ordinal());
        });
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
