package com.galdarix.uhome.nebula.vdn.action;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.plugins.vdn.action.UpVdnPluginAction;

import java.util.Map;

/**
 * Closes the calling page and hands "params" (each value as its text) to the page that opened it
 * for a result.
 */
public class NebulaGoBackWithResult extends UpVdnPluginAction {

    @Override
    public void execute(Object param, Object callbackContext) {
        JSONObject params = NebulaHelper.optJsonObject(((H5Event) param).getParam(), "params");
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        getDelegate().goBackWithResult(bundle);
        invokeSuccessResult(null, callbackContext);
    }
}
