package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the mPaaS H5 container API (not served): a page's bridge, through which native
 * code sends events and data to the page's script.
 */
public interface H5Bridge {

    void onRelease();

    void sendDataWarpToWeb(String action, JSONObject data, H5CallBack callback);

    void sendToNative(H5Event event);

    void sendToNative(H5Event event, H5BridgeContext context);

    void sendToWeb(H5Event event);

    void sendToWeb(String action, JSONObject data, H5CallBack callback);

    void monitorBridgeLog(String action, JSONObject data, String type);
}
