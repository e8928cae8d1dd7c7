/*
 * Binds deleteForHTTP to the DELETE method; HttpRequestAction sends it without a body unless the
 * caller supplies one.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.request;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

/**
 * "deleteForHTTP": a DELETE request (see HttpRequestAction).
 */
public class DeleteRequestAction extends HttpRequestAction {
    public static final String ACTION = "deleteForHTTP";

    public DeleteRequestAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected String method() {
        return "DELETE";
    }
}
