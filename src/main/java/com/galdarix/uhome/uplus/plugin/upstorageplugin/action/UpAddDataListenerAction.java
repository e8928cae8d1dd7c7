/*
 * Subscribes a caller to change events for one storage key and sends each change back as a JSON
 * event. execute reads "key" directly from the parameters and builds a subscription key from the
 * event name and that key. If the subscriber manager accepts the subscription, the action
 * registers itself as a data change listener on the shared storage. onDataChanged later packs the
 * action and key into JSON and passes them to onChanged.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.storage.OnDataChangeListener;
import com.galdarix.uhome.uplus.storage.UpStorage;

import org.json.JSONObject;

/**
 * 注册数据监听
 */
public class UpAddDataListenerAction extends UpStoragePluginAction implements OnDataChangeListener {

  public static final String ACTION = "addDataListenerForStorage";

  public UpAddDataListenerAction(PluginPlatform pluginPlatform) {
    super(pluginPlatform);
  }

  @Override
  public String getAction() {
    return ACTION;
  }

  @Override
  public void execute(String module, JSONObject param, Activity activity) {
    super.execute(module, param, activity);
    // This reads the raw "key" field rather than the inherited getKey used by the node listener.
    // TextUtils.isEmpty then rejects both null and empty results.
    String key = JsonUtil.optString(param, "key");
    String eventName = getEventName();
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(eventName)) {
      invokeParameterFailureResult(param);
      return;
    }
    // For example, the event name "evt" and the key "a.b" give the subscription key "evt_a.b".
    String eventKey = eventName + "_" + key;
    // The storage listener is registered only when a subscriber manager exists and subscribeEvent
    // returns true. If either fails, the storage is left unchanged.
    if (subscriberManager != null && subscriberManager.get() != null &&
        subscriberManager.get().subscribeEvent(eventKey, this)) {
      UpPluginStorageManager.getInstance().getStorage().registerDataChangeListener(key, this);
    }
    // Success is reported even when subscription or listener registration was skipped.
    onResult(createSuccessResult(null));
  }

  @Override
  public void onDataChanged(UpStorage upStorage, String action, String key) {
    try {
      JSONObject json = new JSONObject();
      Log.logger().info("onDataChanged action = {},key = {}", action, key);
      json.put("action", action);
      // Flutter callers receive the changed key under "name", and all other platforms receive it
      // under "key".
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
