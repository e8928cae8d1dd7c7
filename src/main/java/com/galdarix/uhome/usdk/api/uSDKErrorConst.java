/*
 * Exposes a public subset of the SDK's internal error constants. Each public constant wraps one
 * ErrorConst and forwards its id, its info text and error creation to that constant, so the two
 * stay in step. Turning an internal code into a public one goes by numeric id, not by name:
 * getErrorConst(ErrorConst) handles null and then delegates to getErrorConst(int). That method
 * scans the constants in declaration order and falls back to ERR_INTERNAL.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * The error codes the SDK's public API reports. Each has the id of the internal
 * {@link ErrorConst} of the same name; an internal error without a public name is reported as
 * ERR_INTERNAL.
 */
public enum uSDKErrorConst {
    /**
     * The success code, which IuSDKCallback receives when a call succeeds.
     */
    RET_USDK_OK(ErrorConst.RET_USDK_OK),
    /**
     * This is the fallback of both getErrorConst overloads, returned for null input and for any id
     * no other public constant carries.
     */
    ERR_INTERNAL(ErrorConst.ERR_INTERNAL),
    ERR_MODULE_UNSTARTED(ErrorConst.ERR_MODULE_UNSTARTED),
    ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND(ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND),
    ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST),
    ERR_USDK_CLOUD_COMMON_ERROR(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR),
    ERR_USDK_CONFIG_BE_CANCELED(ErrorConst.ERR_USDK_CONFIG_BE_CANCELED),
    ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE(ErrorConst.ERR_USDK_CONFIG_OK_BUT_NOT_FIND_DEVICE),
    ERR_USDK_CURRENT_SSID_IS_NOT_IOT(ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT),
    ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE(ErrorConst.ERR_USDK_DEVICE_BLE_IS_NOT_REACHABLE),
    ERR_USDK_DEVICE_CONFIG_IN_PROGRESS(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS),
    ERR_USDK_DEVICE_IS_BUSY(ErrorConst.ERR_USDK_DEVICE_IS_BUSY),
    ERR_USDK_DEVICE_IS_IN_BINDING(ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING),
    ERR_USDK_DEVICE_IS_NOT_BOUND(ErrorConst.ERR_USDK_DEVICE_IS_NOT_BOUND),
    ERR_USDK_DEVICE_IS_NOT_IN_BINDING(ErrorConst.ERR_USDK_DEVICE_IS_NOT_IN_BINDING),
    ERR_USDK_DEVICE_NOT_CONNECTED(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED),
    ERR_USDK_DEVICE_NOT_FOUND(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND),
    ERR_USDK_DEVICE_NOT_LOCAL(ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL),
    ERR_USDK_DEVICE_NOT_NETQUALITY(ErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY),
    ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE(ErrorConst.ERR_USDK_DEVICE_UNSUPPORTED_AUTHORIZE),
    ERR_USDK_DEVICE_UPLUSID_NOT_MATCH(ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH),
    ERR_USDK_DONT_NEED_OTA(ErrorConst.ERR_USDK_DONT_NEED_OTA),
    ERR_USDK_HTTP_DNS_ERROR(ErrorConst.ERR_USDK_HTTP_DNS_ERROR),
    ERR_USDK_INVALID_PARAM(ErrorConst.ERR_USDK_INVALID_PARAM),
    ERR_USDK_MODULE_DOWNLOAD_OTA_PKG_FAIL(ErrorConst.ERR_USDK_MODULE_DOWNLOAD_OTA_PKG_FAIL),
    ERR_USDK_MODULE_IS_OTAING(ErrorConst.ERR_USDK_MODULE_IS_OTAING),
    ERR_USDK_MODULE_OTA_SEARCH_FAIL(ErrorConst.ERR_USDK_MODULE_OTA_SEARCH_FAIL),
    ERR_USDK_MODULE_OTA_TIMEOUT(ErrorConst.ERR_USDK_MODULE_OTA_TIMEOUT),
    ERR_USDK_NOT_CALL_INIT(ErrorConst.ERR_USDK_NOT_CALL_INIT),
    ERR_USDK_NOT_RECV_ACK(ErrorConst.ERR_USDK_NOT_RECV_ACK),
    ERR_USDK_NOT_SUPPORT(ErrorConst.ERR_USDK_NOT_SUPPORT),
    ERR_USDK_PING_IS_IN_WORKING(ErrorConst.ERR_USDK_PING_IS_IN_WORKING),
    ERR_USDK_PING_IS_STOPED(ErrorConst.ERR_USDK_PING_IS_STOPED),
    ERR_USDK_PROD_TEST_MODE_DISCONNECT(ErrorConst.ERR_USDK_PROD_TEST_MODE_DISCONNECT),
    ERR_USDK_REMOTE_DEVICE_NOT_EXIST(ErrorConst.ERR_USDK_REMOTE_DEVICE_NOT_EXIST),
    ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD(ErrorConst.ERR_USDK_RUN_TIME_CONSUMING_OPERATION_ON_MAIN_THREAD),
    ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN(ErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN),
    ERR_USDK_SSID_NOT_MATCHING(ErrorConst.ERR_USDK_SSID_NOT_MATCHING),
    ERR_USDK_TIMEOUT(ErrorConst.ERR_USDK_TIMEOUT),
    ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK(ErrorConst.ERR_USDK_TIMEOUT_WITHOUT_GETCONFIGINFO_ACK),
    ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK(ErrorConst.ERR_USDK_TIMEOUT_WITHOUT_SOFTAPCONFIG_ACK),
    ERR_USDK_UNSTARTED(ErrorConst.ERR_USDK_UNSTARTED);

    /**
     * The internal constant every accessor delegates to, so a public code has exactly the id and
     * text of its internal counterpart.
     */
    private final ErrorConst errorConst;

    uSDKErrorConst(ErrorConst errorConst) {
        this.errorConst = errorConst;
    }

    /**
     * This id is the key that getErrorConst(int) compares, so an internal error maps to a public
     * code only when the ids are equal.
     */
    public int getErrorId() {
        return errorConst.getErrorId();
    }

    public String getErrorInfo() {
        return errorConst.getErrorInfo();
    }

    /**
     * A new error object of this code.
     */
    public uSDKError toError() {
        // Delegates to the internal constant, so the error object carries the same id and info as
        // the internal code.
        return errorConst.toError();
    }

    /**
     * The public code of an internal one, ERR_INTERNAL when it has none (or for null).
     */
    public static uSDKErrorConst getErrorConst(ErrorConst errorConst) {
        // The null check comes first because getErrorId would throw on null. Otherwise the lookup
        // goes by id, so for example ErrorConst.ERR_USDK_TIMEOUT yields ERR_USDK_TIMEOUT.
        return errorConst == null ? ERR_INTERNAL : getErrorConst(errorConst.getErrorId());
    }

    /**
     * The public code of an id, ERR_INTERNAL when no public code has it.
     */
    public static uSDKErrorConst getErrorConst(int errorId) {
        // A linear scan over values() in declaration order that returns the first constant whose
        // id matches. If two constants ever share an id, the one declared earlier wins.
        for (uSDKErrorConst c : values()) {
            if (c.getErrorId() == errorId) {
                return c;
            }
        }
        // Reached for any id that no constant matched: for example, an internal code that is not
        // listed above becomes ERR_INTERNAL here.
        return ERR_INTERNAL;
    }
}
