/*
 * Reads a string from the in-memory store by key and wraps it in a JSON object under value;
 * Flutter callers receive that object serialized to text, and other platforms receive the object
 * itself.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.util.UpStoragePluginLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpGetMemoryAction extends UpStoragePluginAction {

    /** 获取单值String插件的事件名 */ public static final String ACTION = "getTemporaryStorageForStorage";

    public UpGetMemoryAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        // A missing defaultValue is passed on as null rather than as an empty string.
        String defaultValue = params.optString("defaultValue", null);

        String value = UpPluginStorageManager.getInstance().getStorage().getMemoryString(name, defaultValue);

        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, putting a null value removes the name, so an unset key with no default
            // yields {} rather than {"value":null}.
            jsonObject.put("value",value);
        } catch (JSONException e) {
            UpStoragePluginLogger.logger().error("UpGetMemoryAction json error "+e.toString());
        }
        if (this.getPluginPlatform() == PluginPlatform.Flutter) {
            this.onResult(this.createSuccessResult(jsonObject.toString()));
        }else {
            this.onResult(this.createSuccessResult(jsonObject));
        }
    }

    /**
     * This override makes the memory lookup read its key from the key field instead of the field
     * the base action's getKey uses.
     */
    @Override
    protected String getKey(JSONObject params) {

        return JsonUtil.optString(params, "key");
    }
}
