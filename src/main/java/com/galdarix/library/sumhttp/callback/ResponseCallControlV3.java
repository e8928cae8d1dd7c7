/*
 * Adapts an HTTP string reply to an ICallback by reading a CommonStringResponse envelope. On
 * success its payload is parsed into the given class for onSuccess; otherwise a uSDKError is built
 * for onFailure. Transport errors use the HTTP status, or -1 when there is no response, and an
 * unparsable body uses -2.
 */
package com.galdarix.library.sumhttp.callback;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.library.sumhttp.response.CommonStringResponse;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class ResponseCallControlV3<T> extends StringCallback {

    private static final int CODE_ERROR_DEFAULT = -1;
    private static final int CODE_ERROR_JSON = -2;

    private final Class<T> clazz;
    private final ICallback<T> callback;

    public ResponseCallControlV3(Class<T> clazz, ICallback<T> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onError(Response response, Exception e) {
        uSDKLogger.d("HttpResponse ResponseCallControl exception = %s", e.toString());
        setError(getCode(response), e.getMessage());
    }

    @Override
    public void onResponse(Response response, String body) {
        uSDKLogger.d("HttpResponse ResponseCallControl data = %s", body);
        final CommonStringResponse stringResponse = JSON.parseObject(body, CommonStringResponse.class);
        if (stringResponse == null) {
            setError(CODE_ERROR_JSON, "parseObject with null result " + body);
        } else if (!stringResponse.isSuccess()) {
            String retInfo = stringResponse.getRetInfo();
            String strRetCode = stringResponse.getRetCode();
            // A code that is not an integer, such as "E12", falls back to -1, while the raw code
            // string still reaches the error as its failure reason.
            int retCode = CODE_ERROR_DEFAULT;
            try {
                retCode = Integer.parseInt(strRetCode);
            } catch (NumberFormatException ignored) {
            }
            setError(retCode, strRetCode, retInfo);
        } else {
            // The payload is parsed separately and its result is passed to onSuccess unchecked.
            setSuccess(JSON.parseObject(stringResponse.getPayload(), clazz));
        }
    }

    private int getCode(Response response) {
        return response == null ? CODE_ERROR_DEFAULT : response.code();
    }

    private void setSuccess(final T t) {
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    private void setError(int code, final String info) {
        // No step info is given here, so transport and parse errors carry no failure reason.
        setError(code, "", info);
    }

    private void setError(int code, String stepInfo, final String errInfo) {
        if (callback != null) {
            final uSDKError error = ErrorConst.getCustomErrorConst(code, CODE_ERROR_DEFAULT, errInfo).toError();
            if (!TextUtils.isEmpty(stepInfo)) {
                error.setFailureReason(stepInfo);
            }
            callback.onFailure(error);
        }
    }
}
