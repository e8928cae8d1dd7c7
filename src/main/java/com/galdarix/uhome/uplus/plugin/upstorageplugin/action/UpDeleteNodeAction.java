/*
 * Deletes one storage node whose key comes from the inherited getKey. The boolean returned by the
 * storage decides the reply: false gives an execute failure, and true gives success, which is true
 * for Flutter and an empty string for others.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

/**
 * 删除 节点
 */
public class UpDeleteNodeAction extends UpStoragePluginAction {

  public static final String ACTION = "deleteNodeForStorage";

  public UpDeleteNodeAction(PluginPlatform pluginPlatform) {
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
    // Null and empty keys both fail before the storage is touched.
    if (TextUtils.isEmpty(key)) {
      invokeParameterFailureResult(param);
      return;
    }
    boolean result = UpPluginStorageManager.getInstance().getStorage().deleteNode(key);
    // A false from deleteNode is reported as an execution failure, which is distinct from the
    // parameter failure above.
    if (!result) {
      invokeExecuteFailureResult(param);
    } else {
      if (getPluginPlatform() == PluginPlatform.Flutter) {
        onResult(createSuccessResult(true));
      } else {
        onResult(createSuccessResult(""));
      }
    }
  }
}
