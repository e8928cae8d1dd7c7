package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the mPaaS H5 container API (not served): the answer of the page to a message the
 * native side sent it.
 */
public interface H5CallBack {

    void onCallBack(JSONObject result);
}
