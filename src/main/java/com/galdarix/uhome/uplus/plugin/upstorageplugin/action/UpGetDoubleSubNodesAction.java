/*
 * Lists the double sub-nodes under the node named by "storageName", in ascending or descending
 * order, and returns them as a JSONArray. The name and the order code are validated before the
 * storage is queried. A conversion failure is logged and reported as an execute failure.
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
public class UpGetDoubleSubNodesAction extends UpStoragePluginAction {

  public static final String ACTION = "getDoubleSubNodesForStorage";

  public UpGetDoubleSubNodesAction(PluginPlatform pluginPlatform) {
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
    // An absent "orderedType" defaults to "0", which later selects ascending order.
    String order = param.optString("orderedType", "0");
    UpStoragePluginLogger.logger().debug("UpGetDoubleSubNodesAction , name = " + name + " order = " + order);
    // A request fails when the name is empty or when the inherited isOrderTypeInRange rejects the
    // order code.
    if (TextUtils.isEmpty(name) || !isOrderTypeInRange(order)) {
      invokeParameterFailureResult(param);
      return;
    }
    JSONArray jsonArray = null;
    UpOrderedType orderedType = UpOrderedType.ASC;
    // Only "0" keeps ASC. For example, an absent order gives "0" and so ASC, while any other code
    // that passed the range check gives DESC.
    if (!TextUtils.equals(order, "0")) {
      orderedType = UpOrderedType.DESC;
    }
    try {
      jsonArray = ConvertUtil.convertListToJsonArray(UpPluginStorageManager.getInstance().getStorage().getDoubleSubNodes(name, orderedType));
      onResult(createSuccessResult(jsonArray));
    } catch (JSONException e) {
      UpStoragePluginLogger.logger().error("UpGetDoubleSubNodesAction decode json error " + e.toString());
      invokeExecuteFailureResult(param);
    }
  }
}
