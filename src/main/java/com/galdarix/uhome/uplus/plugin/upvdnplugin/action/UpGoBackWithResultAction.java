/*
 * Handles goBackWithResultForVDN. It copies the "params" object into a Bundle of strings, hands
 * that Bundle to the current VDN provider to close the page, then answers the caller with a
 * success that has no data.
 */
package com.galdarix.uhome.uplus.plugin.upvdnplugin.action;

import android.app.Activity;
import android.os.Bundle;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upvdnplugin.UpVdnPluginManager;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Closes the current page; the entries of "params" become its result, each as its text.
 */
public class UpGoBackWithResultAction extends UpVdnPluginAction {
    public static final String ACTION = "goBackWithResultForVDN";

    public UpGoBackWithResultAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject arguments, Activity activity) {
        super.execute(pluginUnid, arguments, activity);
        Bundle bundle = new Bundle();
        // A missing or non-object "params" still goes back, with an empty Bundle.
        JSONObject params = arguments.optJSONObject("params");
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = params.opt(key);
                // JSON null entries are left out, so the result page sees the key as absent;
                // {"a":1,"b":null} gives a Bundle with only a = "1".
                if (value != null && !JSONObject.NULL.equals(value)) {
                    bundle.putString(key, value.toString());
                }
            }
        }
        UpVdnPluginManager.getInstance().getVdnProvider().goBackWithResult(bundle);
        // Answers only after the provider call returns.
        invokeSuccessResult(null);
    }
}
