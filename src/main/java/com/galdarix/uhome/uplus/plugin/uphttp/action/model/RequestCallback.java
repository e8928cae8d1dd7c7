package com.galdarix.uhome.uplus.plugin.uphttp.action.model;

import org.json.JSONObject;

public class RequestCallback {

    /**
     * The result of an enqueued request, on OkHttp's thread.
     */
    public interface AsyncCallback {
        void requestAsyncCallback(JSONObject result);
    }
}
