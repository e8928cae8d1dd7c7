package com.galdarix.uhome.uplus.plugin.basecore;

import org.json.JSONObject;

/**
 * Receives the JSON result (or pushed change) of a plugin action.
 */
public interface UpJsonResultCallback {
    void onResult(JSONObject jsonObject);
}
