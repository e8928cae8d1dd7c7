/*
 * Reads one boolean from the shared storage by key. The "storageValue" parameter is passed along
 * as the default argument to getBooleanValue, and the returned value is sent back as the success
 * result.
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
 * 获取 Boolean value
 */
public class UpGetBooleanValueAction extends UpStoragePluginAction {

  public static final String ACTION = "getBooleanValueForStorage";

  public UpGetBooleanValueAction(PluginPlatform pluginPlatform) {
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
    // defaultValue is read even when the key turns out to be empty, and whatever
    // JsonUtil.optBoolean yields for a missing field is what gets passed on.
    boolean defaultValue = JsonUtil.optBoolean(param, "storageValue");
    // The log line comes before validation, so calls with an empty key are logged too.
    UpStoragePluginLogger.logger()
        .debug("UpGetBooleanValueAction name=" + key + ",defaultValue=" + defaultValue);
    if (TextUtils.isEmpty(key)) {
      invokeParameterFailureResult(param);
      return;
    }
    // Only a non-empty key reaches the storage. Its returned boolean, stored or default, becomes
    // the result.
    boolean value = UpPluginStorageManager.getInstance().getStorage()
        .getBooleanValue(key, defaultValue);
    onResult(createSuccessResult(value));
  }
}
