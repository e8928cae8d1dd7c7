/*
 * Subscribes a caller to change notifications for one storage node and forwards each change back
 * as a JSON event. execute gets the node key through the inherited getKey and subscribes this
 * action under eventName + "_" + key. Only when that subscription succeeds does it register itself
 * with the shared storage as a node change listener. onDataChanged then reports the action and key
 * through onChanged.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;
import com.galdarix.uhome.uplus.storage.UpStorage;

import org.json.JSONObject;

/**
 * 注册节点监听
 */
public class UpAddNodeListenerAction extends UpStoragePluginAction implements OnDataChangeListener {

  public static final String ACTION = "addNodeListenerForStorage";

  public UpAddNodeListenerAction(PluginPlatform pluginPlatform) {
    super(pluginPlatform);
  }

  @Override
  public String getAction() {
    return ACTION;
  }

  @Override
  public void execute(String module, JSONObject param, Activity activity) {
    super.execute(module, param, activity);
    // The inherited getKey is used here, unlike the data listener, which reads the "key" field
    // directly.
    String key = getKey(param);
    String eventName = getEventName();
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(eventName)) {
      invokeParameterFailureResult(param);
      return;
    }
    String eventKey = eventName + "_" + key;
    // Node listening on the storage starts only if a subscriber manager exists and accepts the
    // subscription. Otherwise nothing is registered.
    if (subscriberManager != null && subscriberManager.get() != null &&
        subscriberManager.get().subscribeEvent(eventKey, this)) {
      UpPluginStorageManager.getInstance().getStorage().registerNodeChangeListener(key, this);
    }
    // The caller gets success whether or not the listener was actually registered.
    onResult(createSuccessResult(null));
  }

  @Override
  public void onDataChanged(UpStorage upStorage, String action, String key) {
    try {
      JSONObject json = new JSONObject();
      Log.logger().info("onDataChanged action = {},key = {}", action, key);
      json.put("action", action);
      // The key goes under "name" for Flutter and under "key" for every other platform.
      if (getPluginPlatform() == PluginPlatform.Flutter) {
        json.put("name", key);
      } else {
        json.put("key", key);
      }
      onChanged(createChangedData(getEventName(), json));
    } catch (Exception e) {
      Log.logger().error("notify OnDataChangeListener error key is {}", key);
    }
  }

  /**
   * 是否是监听通知
   */
  @Override
  public boolean isListener() {
    return true;
  }
}
