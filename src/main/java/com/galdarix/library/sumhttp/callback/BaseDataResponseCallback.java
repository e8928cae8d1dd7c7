/*
 * Handles a reply shaped as a DataResponse envelope: the body is parsed into it, and on a success
 * code its data is parsed again into the given class and handed to the callback. Transport errors,
 * unparsable bodies and failure codes all go to the callback's onError.
 */
package com.galdarix.library.sumhttp.callback;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONException;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.library.sumhttp.response.DataResponse;

public class BaseDataResponseCallback<T> extends StringCallback {

    private IResponseCallback<T> mCallback;
    private Class<T> clazz;

    public BaseDataResponseCallback(Class<T> clazz, IResponseCallback<T> responseCallback) {
        this.clazz = clazz;
        this.mCallback = responseCallback;
    }

    @Override
    public void onError(Response response, Exception e) {
        if (mCallback == null) {
            return;
        }
        mCallback.onError(e);
    }

    @Override
    public void onResponse(Response response, String body) {
        uSDKLogger.d("HttpResponse ResponseCallControl data = %s", body);
        if (mCallback == null) {
            return;
        }
        DataResponse baseResponse = JSON.parseObject(body, DataResponse.class);
        if (null == baseResponse) {
            // The raw body becomes the exception message, so the unparsable text reaches the
            // caller.
            mCallback.onError(new JSONException(body));
        } else {
            uSDKLogger.d("HttpResponse ResponseCallControl code = %s", baseResponse.getRetCode());
            if (baseResponse.isSuccess()) {
                T result = JSON.parseObject(baseResponse.getData(), clazz);
                mCallback.onSuccess(result);
            } else {
                // Only the return code is passed on, as the message; the envelope's data is
                // dropped.
                mCallback.onError(new Exception(baseResponse.getRetCode()));
            }
        }
    }

}
