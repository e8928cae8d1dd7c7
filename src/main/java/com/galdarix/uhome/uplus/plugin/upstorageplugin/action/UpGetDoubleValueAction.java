/*
 * Reads one double from the shared storage by key, passing "storageValue" as the default argument
 * to getDoubleValue. The returned double is sent as the success result. An empty key fails with a
 * parameter error before the storage is used.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONObject;

/**
 * 获取 Double value
 */
public class UpGetDoubleValueAction extends UpStoragePluginAction {

  public static final String ACTION = "getDoubleValueForStorage";

  public UpGetDoubleValueAction(PluginPlatform pluginPlatform) {
    super(pluginPlatform);
  }

  @Override
  public String getAction() {
    return ACTION;
  }

  @Override
  public void execute(String module, JSONObject param, Activity activity) {
    super.execute(module, param, activity);
    String key = getKey(param);
    // defaultValue is taken from "storageValue" whatever JsonUtil.optDouble yields for a missing
    // field, and it is read before the key is checked.
    double defaultValue = JsonUtil.optDouble(param, "storageValue");
    UpStoragePluginLogger.logger()
        .debug("UpGetDoubleValueAction name=" + key + ",defaultValue=" + defaultValue);
    // Null and empty keys are both caught here, after the debug log has already recorded them.
    if (TextUtils.isEmpty(key)) {
      invokeParameterFailureResult(param);
      return;
    }
    double value = UpPluginStorageManager.getInstance().getStorage().getDoubleValue(key, defaultValue);
    onResult(createSuccessResult(value));
  }
}
