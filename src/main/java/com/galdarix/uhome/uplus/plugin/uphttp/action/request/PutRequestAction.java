/*
 * Binds putForHTTP to the PUT method; with no body argument, HttpRequestAction sends the empty
 * JSON object "{}" as the body.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.request;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

/**
 * "putForHTTP": a PUT request (see HttpRequestAction).
 */
public class PutRequestAction extends HttpRequestAction {
    public static final String ACTION = "putForHTTP";

    public PutRequestAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected String method() {
        return "PUT";
    }
}
