package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * Receives the response to a request sent to the native core; on timeout it gets a response
 * whose errNo is ERR_USDK_TIMEOUT.
 */
public interface IRequestResp {
    void onResp(BasicResp resp);
}
