package com.galdarix.uhome.uplus.plugin.usdkplugin.discover;

import org.json.JSONObject;

/**
 * The outcome of an app-type lookup for a discovered device: success and the device's discovery
 * data.
 */
public class DiscoverAppTypeResult {

    private boolean success;
    private JSONObject data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
