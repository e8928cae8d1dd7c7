/*
 * Starts a QC bind configuration from Wi-Fi parameters. execute reads ssid, password and bssid,
 * normalizes the bssid through NetUtil.correctBSSID, packs them into a WiFiInfo and passes it to
 * BindConfigManager.configQCBind. It then reports success with no data. Unlike the other actions
 * here, it checks no event name and registers no callback.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;

import com.galdarix.library.common.util.NetUtil;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager;
import com.galdarix.uhome.uplus.upbindconfigplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

import org.json.JSONObject;

public class ConfigQCBindForBindConfigPlugin extends UpBindConfigPluginAction {

  public static final String NAME = "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.ConfigQCBindForBindConfigPlugin";

  public static final String ACTION_NAME = "ConfigQCBindForBindConfigPlugin";

  public ConfigQCBindForBindConfigPlugin(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    try {
      // keep the Wi-Fi password out of the log
      JSONObject loggedParams = params == null ? null : new JSONObject(params.toString());
      if (loggedParams != null) {
        loggedParams.remove("password");
      }
      com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger()
          .debug("ConfigQCBindForBindConfigPlugin  :: param = {}",
              loggedParams);
      String ssid = JsonHelper.optString(params, "ssid");
      String password = JsonHelper.optString(params, "password");
      String bssid = JsonHelper.optString(params, "bssid");
      // The corrected BSSID, not the raw one, becomes the WiFiInfo's mac.
      String realBssid = NetUtil.correctBSSID(bssid);
      com.galdarix.uhome.uplus.upbindconfigplugin.Log.logger().debug("ConfigQCBindForBindConfigPlugin  :: realBssid = {}", realBssid);
      int timeout = JsonHelper.optInt(params, "timeout");

      WiFiInfo wiFiInfo = new WiFiInfo();
      wiFiInfo.setName(ssid);
      wiFiInfo.setMac(realBssid);
      wiFiInfo.setPassword(password);
      
      BindConfigManager.getInstance().configQCBind(wiFiInfo);
      // Success is sent as soon as configQCBind returns, with no result data attached.
      invokeSuccessResult(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
