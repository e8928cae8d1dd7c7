package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the mPaaS H5 container API (not served): the page's side of one bridge call, to
 * which a plugin sends its result (a listener may send several). A container's context overrides
 * the other sends; by default they reach nothing.
 */
public interface H5BridgeContext {

    boolean sendBridgeResult(JSONObject result);

    default boolean sendBridgeResult(String key, Object value) {
        return false;
    }

    default void sendSuccess() {
    }

    default void sendError(int code, String message) {
    }

    default boolean sendError(H5Event event, H5Event.Error error) {
        return false;
    }

    default boolean sendBridgeResultWithCallbackKept(JSONObject result) {
        return false;
    }

    default boolean sendBridgeResultWithCallbackKept(String key, Object value) {
        return false;
    }

    default void sendNoRigHtToInvoke() {
    }

    default void sendNoRigHtToInvoke4NewJSAPIPermission() {
    }

    default void sendNotGrantPermission() {
    }

    default Activity getActivity() {
        return null;
    }

    default String getId() {
        return null;
    }

    default String getInvokeType() {
        return null;
    }

    default void sendToWeb(String action, JSONObject data, H5CallBack callback) {
    }

    default void useCancel() {
    }
}
