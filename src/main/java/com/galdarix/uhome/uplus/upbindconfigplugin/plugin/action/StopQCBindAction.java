/*
 * Handles the plugin action "StopQCBindForBindConfigPlugin". It asks the manager's bind config
 * provider to stop its quick-connect bind, then answers success at once with no data.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.upbindconfigplugin.Log;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginManager;

import org.json.JSONObject;

/**
 * Stops the running quick-connect bind.
 */
public class StopQCBindAction extends UpBindConfigPluginAction {
  public static final String ACTION_NAME = "StopQCBindForBindConfigPlugin";

  public StopQCBindAction(PluginPlatform platform) {
    super(platform);
  }

  @Override
  public String getAction() {
    return ACTION_NAME;
  }

  @Override
  public void execute(final String action, final JSONObject params, final Activity activity) {
    super.execute(action, params, activity);
    Log.logger().debug("StopQCBindAction execute");
    // invokeSuccessResult follows as soon as this call returns; nothing here waits for or checks
    // the stop.
    UpBindConfigPluginManager.getInstance().getBindConfigProvider().stopQCBind();
    invokeSuccessResult(null);
  }
}
