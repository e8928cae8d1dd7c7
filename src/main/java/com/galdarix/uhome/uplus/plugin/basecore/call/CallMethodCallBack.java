/*
 * Receives the outcome of a platform call: success or error carry the result JSON, and
 * notImplemented means no handler matched.
 */
package com.galdarix.uhome.uplus.plugin.basecore.call;

import org.json.JSONObject;

/**
 * 从platform接收的callback，根据结果走不同的接口，符合flutter/weex的是result
 */
public interface CallMethodCallBack {
    void onSuccess(JSONObject jsonObject);

    void onError(JSONObject jsonObject);

    void notImplemented();

}
