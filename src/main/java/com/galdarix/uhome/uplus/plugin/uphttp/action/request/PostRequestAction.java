/*
 * Binds postForHTTP to the POST method; with no body argument, HttpRequestAction sends the empty
 * JSON object "{}" as the body.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.request;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

/**
 * "postForHTTP": a POST request (see HttpRequestAction).
 */
public class PostRequestAction extends HttpRequestAction {
    public static final String ACTION = "postForHTTP";

    public PostRequestAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected String method() {
        return "POST";
    }
}
