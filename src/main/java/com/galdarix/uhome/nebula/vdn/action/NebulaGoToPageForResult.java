/*
 * Opens a page for a result and answers the calling page only when the opened page goes back, not
 * when it opens. The URL is built as in NebulaGoToPage, and the returned Bundle becomes an
 * org.json object with one entry per key.
 */
package com.galdarix.uhome.nebula.vdn.action;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.plugins.vdn.action.UpVdnPluginAction;

import org.json.JSONException;

/**
 * Opens the page at "url" (with "params" as query parameters) and answers with the result the
 * opened page goes back with, one entry a key of its bundle.
 */
public class NebulaGoToPageForResult extends UpVdnPluginAction {

    @Override
    public void execute(Object param, Object callbackContext) {
        JSONObject arguments = ((H5Event) param).getParam();
        String url = NebulaHelper.optString(arguments, "url", "");
        if (TextUtils.isEmpty(url)) {
            invokeUrlEmptyResult(url, callbackContext);
            return;
        }
        // An absent or empty "params" leaves the URL as given; for example "a.html" with {"x":1}
        // becomes "a.html?x=1".
        String pageUrl = NebulaGoToPage.appendParams(url, NebulaHelper.optJsonObject(arguments, "params"));
        getDelegate().goToPageForResult(pageUrl, bundle -> {
            org.json.JSONObject result = new org.json.JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // The type is spelled out because fastjson's JSONObject is imported; a key
                    // that put rejects is logged and skipped.
                    result.put(key, org.json.JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    NebulaLog.logger().warn("goToPageForResult result {} skipped: {}", key, e.getMessage());
                }
            }
            // Runs once, after the loop, so an empty bundle answers with an empty object.
            invokeSuccessResult(result, callbackContext);
        });
    }
}
