package com.galdarix.uhome.config.json;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

/**
 * Receives a configuration response together with the error its errNo stands for.
 */
public interface ResponseCallback<T extends BasicResp> {

    void onResponse(T resp, uSDKError error);

    default void parseResponse(T resp) {
        onResponse(resp, ErrorUtil.resp2Error(resp));
    }
}
