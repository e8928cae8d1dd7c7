/*
 * Turns server responses, bare return codes and HTTP error strings into uSDKError values. Each
 * method picks between a known ErrorConst error and a new uSDKError carrying the raw code. It then
 * fills the description and failure reason from whatever text the input supplies.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class ErrorUtil {

    /**
     * A null response gives ERR_INTERNAL. When the errNo lookup yields ERR_INTERNAL, a new error
     * keeps the raw errNo and takes its description from cloProxyRetInfo, else cloProxyRetCode,
     * else the ERR_INTERNAL text. Any other constant is used as is. A reason of 0 clears the
     * failure reason, while reason 12 becomes the string "12".
     */
    public static uSDKError resp2Error(BasicResp resp) {

        if (resp == null) {
            uSDKLogger.w("resp2Error param resp is null");
            return ErrorConst.ERR_INTERNAL.toError();
        }
        ErrorConst ec = ErrorConst.getErrorConstById(resp.getErrNo());
        uSDKError error;

        if (ec == ErrorConst.ERR_INTERNAL) {
            error = new uSDKError(resp.getErrNo());
            if (TextUtils.isEmpty(resp.getCloProxyRetCode())) {
                error.setDescription(ErrorConst.ERR_INTERNAL.getErrorInfo());
            } else {
                error.setDescription(TextUtils.isEmpty(resp.getCloProxyRetInfo()) ? resp.getCloProxyRetCode() : resp.getCloProxyRetInfo());
            }
        } else {
            error = ec.toError();
        }

        error.setFailureReason(resp.getReason() == 0 ? null : "" + resp.getReason());

        return error;
    }

    /**
     * Skips the ErrorConst lookup and the failure reason of resp2Error. A success code returns the
     * shared RET_USDK_OK object itself; anything else gets a new error with the same description
     * fallback.
     */
    public static uSDKError resp2ErrorNew(BasicResp resp) {
        int errCode = resp.getErrNo();
        if (errCode == uSDKError.RET_USDK_OK.getCode())
            return uSDKError.RET_USDK_OK;

        uSDKError error = new uSDKError(errCode);

        if (TextUtils.isEmpty(resp.getCloProxyRetCode())) {
            error.setDescription(ErrorConst.ERR_INTERNAL.getErrorInfo());
        } else {
            error.setDescription(TextUtils.isEmpty(resp.getCloProxyRetInfo()) ? resp.getCloProxyRetCode() : resp.getCloProxyRetInfo());
        }

        return error;
    }

    public static uSDKError ret2Error(int code) {
        if (code == uSDKError.RET_USDK_OK.getCode())
            return uSDKError.RET_USDK_OK;
        else
            return new uSDKError(code);
    }

    /**
     * Changes the given error in place and returns it. A numeric code that parses replaces both
     * the code and the description. Numeric text too large for an int makes parseInt throw, which
     * leaves the code unchanged and puts the code text in the description. Non-numeric text
     * changes neither. The failure reason is always set to description.
     */
    public static uSDKError http2Error(final uSDKError error, final String errorCode, final String description) {
        if (StringUtil.isNumeric(errorCode)) {
            try {
                error.setCode(Integer.parseInt(errorCode));
                error.setDescription(description);
            } catch (NumberFormatException e) {
                error.setDescription(errorCode);
                uSDKLogger.w("Error code not parse code = %s" , errorCode);
            }
        }

        error.setFailureReason(description);
        return error;
    }

    /**
     * Example: "404" gives a new error with code 404 and the description; "abc" gives
     * ERR_USDK_CLOUD_COMMON_ERROR with failure reason "abc". Only the fallback sets a failure
     * reason.
     */
    public static uSDKError http2Error(final String errorCode, final String description) {

        uSDKError error = null;

        if (StringUtil.isNumeric(errorCode)) {
            try {
                error = new uSDKError(Integer.parseInt(errorCode));
                error.setDescription(description);
            } catch (Exception e) {
            }
        }


        if (error == null) {
            error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
            error.setFailureReason(errorCode);
            error.setDescription(description);
        }

        return error;
    }
}
