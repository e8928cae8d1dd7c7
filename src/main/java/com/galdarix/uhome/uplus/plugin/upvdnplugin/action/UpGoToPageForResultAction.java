/*
 * Handles goToPageForResultForVDN in two steps. execute checks "url", builds the address the same
 * way as the plain go-to-page action, and registers a listener with the provider; the caller gets
 * no answer until that listener runs when the opened page closes. The listener then turns the
 * result Bundle into a JSON object and sends it as the success data.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.upvdnplugin.UpVdnPluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the page at "url" (with "params" as query parameters) and answers when that page closes,
 * with the result it set: each entry of its result bundle as a JSON value.
 */
public class UpGoToPageForResultAction extends UpVdnPluginAction {
    public static final String ACTION = "goToPageForResultForVDN";

    public UpGoToPageForResultAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject arguments, Activity activity) {
        super.execute(pluginUnid, arguments, activity);
        String url = JsonUtil.optString(arguments, "url");
        if (TextUtils.isEmpty(url)) {
            invokeUrlEmptyResult(url);
            // An empty url fails at once; no page is opened and no listener is registered.
            return;
        }
        String pageUrl = UpGoToPageAction.appendParams(url, arguments.optJSONObject("params"));
        UpVdnPluginManager.getInstance().getVdnProvider().goToPageForResult(pageUrl, bundle -> {
            JSONObject result = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // JSONObject.wrap keeps strings, numbers and booleans, turns arrays,
                    // collections and maps into JSON, and returns null for what it cannot wrap,
                    // which leaves that key out.
                    result.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // Only this key is lost; the rest of the result is still sent.
                    Log.logger().warn("goToPageForResult result {} skipped: {}", key, e.getMessage());
                }
            }
            invokeSuccessResult(result);
        });
    }
}
