/*
 * Removes one entry from the shared storage's temporary memory strings by key. It rejects a
 * missing or empty key. On success it replies with true for Flutter and an empty string for other
 * platforms.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

/**
 * 内存数据删除
 */
public class UpDeleteMemoryAction extends UpStoragePluginAction {

  public static final String ACTION = "deleteTemporaryStorageForStorage";

  public UpDeleteMemoryAction(PluginPlatform pluginPlatform) {
    super(pluginPlatform);
  }

  @Override
  public String getAction() {
    return ACTION;
  }

  @Override
  protected String getKey(JSONObject param) {
    return JsonUtil.optString(param, "key");
  }

  @Override
  public void execute(String module, JSONObject param, Activity activity) {
    super.execute(module, param, activity);
    String key = getKey(param);
    if (TextUtils.isEmpty(key)) {
      invokeParameterFailureResult(param);
      return;
    }
    // The outcome of deleteMemoryString is not looked at, so any non-empty key leads to a success
    // reply.
    UpPluginStorageManager.getInstance().getStorage().deleteMemoryString(key);
    if (getPluginPlatform() == PluginPlatform.Flutter) {
      onResult(createSuccessResult(true));
    } else {
      onResult(createSuccessResult(""));
    }
  }
}
