/*
 * Stand-in for the Facebook SDK's login API (com.facebook.android:facebook-login; its POMs name their
 * Android dependencies as jars, which do not resolve). See LoginManager.
 */
package com.facebook;

import org.json.JSONObject;

/** The answer of a graph request: its JSON object, or the error. */
public final class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "GraphResponse{object=" + jsonObject + ", error=" + error + "}";
    }
}
