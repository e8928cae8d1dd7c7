/*
 * Binds getForHTTP to the GET method; HttpRequestAction never attaches a body to it, and
 * GetCacheRequestAction extends it with caching.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.request;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

/**
 * "getForHTTP": a GET request (see HttpRequestAction).
 */
public class GetRequestAction extends HttpRequestAction {
    public static final String ACTION = "getForHTTP";

    public GetRequestAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected String method() {
        return "GET";
    }
}
