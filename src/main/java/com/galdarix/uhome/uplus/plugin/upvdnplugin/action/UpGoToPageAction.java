/*
 * Handles goToPageForVDN. It reads "url" and answers with the URL-empty failure when that is
 * missing or empty; otherwise it builds the final address with appendParams, asks the VDN provider
 * to open it and answers success. appendParams is package-visible because the for-result action
 * builds its address the same way.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin.action;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.upvdnplugin.UpVdnPluginManager;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Opens the page at "url"; the entries of "params" are added to it as query parameters.
 */
public class UpGoToPageAction extends UpVdnPluginAction {
    public static final String ACTION = "goToPageForVDN";

    public UpGoToPageAction(PluginPlatform pluginPlatform) {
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
            // Returns straight after, so the provider is never asked to open an empty address.
            invokeUrlEmptyResult(url);
            return;
        }
        UpVdnPluginManager.getInstance().getVdnProvider().goToPage(appendParams(url, arguments.optJSONObject("params")));
        invokeSuccessResult(null);
    }

    /**
     * Null values are skipped; every other value is added as its text.
     */
    static String appendParams(String url, JSONObject params) {
        // No params leaves the url exactly as given, without parsing it.
        if (params == null || params.length() == 0) {
            return url;
        }
        // Query parameters already in the url are kept; new ones are appended after them and
        // encoded by Uri.Builder.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = params.opt(key);
            if (value == null || JSONObject.NULL.equals(value)) {
                continue;
            }
            builder.appendQueryParameter(key, value.toString());
        }
        return builder.build().toString();
    }
}
