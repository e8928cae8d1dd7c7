package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the mPaaS H5 container API (not served): the page's side of one bridge call, to
 * which a plugin sends its result (a listener may send several).
 */
public interface H5BridgeContext {

    boolean sendBridgeResult(JSONObject result);
}
