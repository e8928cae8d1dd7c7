/*
 * Lists the float sub-nodes under the node named by "storageName", ordered ascending or descending
 * by "orderedType", and returns them as a JSONArray. It follows the same validation, ordering and
 * error path as the double variant. Its log lines are tagged with ACTION.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.ConvertUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;
import com.galdarix.uhome.uplus.storage.UpOrderedType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 节点
 */
public class UpGetFloatSubNodesAction extends UpStoragePluginAction {

  public static final String ACTION = "getFloatSubNodesForStorage";

  public UpGetFloatSubNodesAction(PluginPlatform pluginPlatform) {
    super(pluginPlatform);
  }

  @Override
  public String getAction() {
    return ACTION;
  }

  @Override
  public void execute(String module, JSONObject param, Activity activity) {
    super.execute(module, param, activity);
    String name = param.optString("storageName", "");
    // A missing order code falls back to "0", which gives ascending order.
    String order = param.optString("orderedType", "0");
    UpStoragePluginLogger.logger()
        .debug(ACTION + " , name = " + name + " order = " + order);
    // isOrderTypeInRange is inherited. A code it rejects, or an empty storage name, ends the call
    // with a parameter failure.
    if (TextUtils.isEmpty(name) || !isOrderTypeInRange(order)) {
      invokeParameterFailureResult(param);
      return;
    }

    JSONArray jsonArray = null;
    UpOrderedType orderedType = UpOrderedType.ASC;
    // Any accepted code other than "0" means DESC, so for example "0" gives ASC and every other
    // allowed code gives DESC.
    if (!TextUtils.equals(order, "0")) {
      orderedType = UpOrderedType.DESC;
    }

    try {
      // The float list from the storage is converted by ConvertUtil, and success is sent only
      // after conversion finishes.
      jsonArray = ConvertUtil.convertListToJsonArray(
          UpPluginStorageManager.getInstance().getStorage().getFloatSubNodes(name, orderedType));
      onResult(createSuccessResult(jsonArray));
    } catch (JSONException e) {
      // A conversion error is logged and turned into an execute failure, so the caller always
      // receives exactly one reply.
      UpStoragePluginLogger.logger()
          .error("UpGetFloatSubNodesAction decode json error " + e.toString());
      invokeExecuteFailureResult(param);
    }
  }
}
