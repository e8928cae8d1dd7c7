/*
 * Starts a Wi-Fi connection from the caller's JSON parameters and reports the provider's result
 * code and message when its callback fires. A process-wide flag lets only one connection attempt
 * run at a time, and a second call made while one is pending fails at once instead of starting
 * another attempt.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.ErrConstant;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginManager;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.log.UpWifiPluginLog;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.util.WifiUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ConnectWiFi extends UpWifiPluginAction {

    public static final String ACTION_NAME = "connectWiFiForWifiPlugin";

    public ConnectWiFi(PluginPlatform platform) {
        super(platform);
    }

    /**
     * Static, so every instance of this action shares it; it stays true from a successful
     * compareAndSet until the connect callback runs or the connect call throws.
     */
    private static final AtomicBoolean isWifiConnecting = new AtomicBoolean(false);

    @Override
    public void execute(String action, JSONObject param, final Activity activity) {
        super.execute(action, param, activity);
        UpWifiPluginLog.logger().debug("ConnectWiFiAction execute param is {}", param);

        // compareAndSet checks and claims the flag in one atomic step, so two concurrent calls
        // cannot both see false and both start connecting.
        if (!isWifiConnecting.compareAndSet(false, true)) {
            UpWifiPluginLog.logger().error("connectWiFiForWifiPlugin called while another connection is in progress");
            invokeFailureResult(ErrConstant.ErrCode.WIFI_STATE_ERROR, ErrConstant.ErrInfo.WIFI_CONNECTING_ERROR);
            return;
        }

        WiFiInfo wiFiInfo = WifiUtil.convertWiFiInfo(param);

        try {
            UpWifiPluginManager.getInstance().getWifiPluginProvider().connectByWiFiInfo(wiFiInfo, connectResult -> {
                // Cleared before the result is reported, so a caller that reacts by connecting
                // again is not rejected.
                isWifiConnecting.set(false);
                invokeResult(connectResult.getExtraCode(), connectResult.getExtraInfo());
            });
        } catch (Exception e) {
            // Cleared here too, otherwise every later connect would be rejected while the flag
            // stayed set.
            isWifiConnecting.set(false);
            UpWifiPluginLog.logger().error("connectWiFiForWifiPlugin Exception " + e);
            invokeFailureResult("900000", "\u672a\u77e5\u9519\u8bef");
        }
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
