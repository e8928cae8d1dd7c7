/*
 * Extends the GET action with a fallback to a stored answer. enqueueRequest records the request
 * url from the cache info before passing the request on. answer receives the network result and,
 * if it is unsuccessful, replaces it with a result rebuilt from that url's database row, when such
 * a row exists. The rebuilt result uses the same data, headers and status layout as a live answer.
 */
package com.galdarix.uhome.uplus.plugin.uphttp.action.request;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginManager;
import com.galdarix.uhome.uplus.plugin.uphttp.action.model.RequestCallback;
import com.galdarix.uhome.uplus.plugin.uphttp.database.HttpCacheInfo;
import com.galdarix.uhome.uplus.plugin.uphttp.util.HttpPluginHelper;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * "getCacheForHTTP": a GET whose successful answer is cached by url; when the request fails, the
 * cached answer of the url is given instead, its retData marked dataStatus
 * RET_DATA_DATA_STATUS_DEFAULT.
 */
public class GetCacheRequestAction extends GetRequestAction {
    public static final String ACTION = "getCacheForHTTP";
    /**
     * Written on the calling thread in enqueueRequest and read in answer after the network
     * callback, hence volatile.
     */
    private volatile String cacheUrl;

    public GetCacheRequestAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected boolean shouldCache() {
        // Returning true makes HttpRequestAction build its cache info with shouldCache set.
        return true;
    }

    @Override
    protected void enqueueRequest(Request request, RequestCallback.AsyncCallback asyncCallback, HttpCacheInfo cacheInfo) {
        cacheUrl = cacheInfo.getUrl();
        super.enqueueRequest(request, asyncCallback, cacheInfo);
    }

    @Override
    protected void answer(JSONObject result) {
        // A successful result passes through untouched; a failure with no usable cached row keeps
        // the original failure.
        if (!ResultUtil.isSuccessful(result)) {
            JSONObject cached = cachedAnswer();
            if (cached != null) {
                result = cached;
            }
        }
        super.answer(result);
    }

    private JSONObject cachedAnswer() {
        HttpCacheInfo info = UpHttpPluginManager.getInstance().getDatabaseDelegate().queryResponseByUrl(cacheUrl);
        if (info == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("data", HttpPluginHelper.parseBody(info.getRespond()));
            // Headers are stored as JSON text; a null column becomes an empty object.
            data.put("headers", info.getRespheaders() == null ? new JSONObject() : new JSONObject(info.getRespheaders()));
            data.put("status", info.getStatus());
            data.put("dataStatus", RET_DATA_DATA_STATUS_DEFAULT);
            return createSuccessResult(data);
        } catch (Exception e) {
            return null;
        }
    }
}
