/*
 * Writes a string into the in-memory store under the key field, with the value taken from the
 * value field; only an empty key is rejected.
 */
package com.galdarix.uhome.uplus.plugin.upstorageplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import org.json.JSONObject;

public class UpPutMemoryAction extends UpStoragePluginAction {

    /** 存储单值String到内存的插件的事件名 */ public static final String ACTION = "setTemporaryStorageForStorage";
    
    public UpPutMemoryAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        // The value is read before the key check and is not validated, so an absent value is
        // stored as whatever JsonUtil.optString yields for it.
        String value = getValue(params);

        String name = getKey(params);

        if (TextUtils.isEmpty(name)) {
            this.invokeParameterFailureResult(params);
            return;
        }

        // The return of putMemoryString is not examined, so every call that passes the key check
        // reports success.
        UpPluginStorageManager.getInstance().getStorage().putMemoryString(name, value);
        // Flutter callers get true, and other platforms get an empty string.
        if (this.getPluginPlatform() == PluginPlatform.Flutter) {
            this.onResult(this.createSuccessResult(true));
        }else {
            this.onResult(this.createSuccessResult(""));
        }

    }

    protected String getValue(JSONObject params) {

        return JsonUtil.optString(params, "value");
    }
    @Override
    protected String getKey(JSONObject params) {

        return JsonUtil.optString(params, "key");
    }
}
