package com.galdarix.uhome.nebula.vdn.action;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.plugins.vdn.action.UpVdnPluginAction;

import java.util.Map;

/**
 * Opens the page at "url"; the entries of "params" are added to it as query parameters.
 */
public class NebulaGoToPage extends UpVdnPluginAction {

    @Override
    public void execute(Object param, Object callbackContext) {
        JSONObject arguments = ((H5Event) param).getParam();
        String url = NebulaHelper.optString(arguments, "url", "");
        if (TextUtils.isEmpty(url)) {
            invokeUrlEmptyResult(url, callbackContext);
            return;
        }
        getDelegate().goToPage(appendParams(url, NebulaHelper.optJsonObject(arguments, "params")));
        invokeSuccessResult(null, callbackContext);
    }

    /** Null values are skipped; every other value is added as its text. */
    static String appendParams(String url, JSONObject params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
        }
        return builder.build().toString();
    }
}
