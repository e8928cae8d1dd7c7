/*
 * Asks the shared provider to open the settings page for the BLE protocol type, giving it the
 * calling activity to launch from, and reports whether that worked. Both outcomes are delivered as
 * success results carrying a boolean, so the caller reads the payload rather than an error code.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.ProtocolType;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.protocol.OnJumpSettingPageCallBack;

import org.json.JSONObject;

public class JumpBleSetting extends UpWifiPluginAction {

    public static final String ACTION_NAME = "jumpBleSettingForWifiPlugin";

    public JumpBleSetting(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("JumpBleSettingAction execute param is {}", param);
        UpWifiPluginManager.getInstance().getWifiPluginProvider().jumpToSettingPage(activity, ProtocolType.BLE, new OnJumpSettingPageCallBack() {
            @Override
            public void onSuccess() {
                // true means the provider reported that it opened the page.
                invokeSuccessResult(true);
            }

            @Override
            public void onFailure() {
                // A failed jump still goes through invokeSuccessResult, only with false, so this
                // action never sends an error code.
                invokeSuccessResult(false);
            }
        });
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
