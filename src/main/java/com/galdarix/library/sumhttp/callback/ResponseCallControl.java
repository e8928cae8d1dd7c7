/*
 * Parses the whole body straight into the class named as the callback's type argument and passes
 * it to onSuccess; transport errors and any exception from reflection or parsing go to onError.
 */
package com.galdarix.library.sumhttp.callback;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ResponseCallControl<T> extends StringCallback {

    private IResponseCallback<T> mCallback;

    public ResponseCallControl(IResponseCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onError(Response response, Exception e) {
        uSDKLogger.d("HttpResponse ResponseCallControl exception = %s", e.toString());
        if (mCallback != null) {
            mCallback.onError(e);
        }
    }

    @Override
    public void onResponse(Response response, String body) {
        uSDKLogger.d("HttpResponse ResponseCallControl data = %s", body);
        try {
            // This runs before the null check, so with a null callback the lookup throws inside
            // the try and nothing is delivered.
            Class<T> tClass = this.getParameterizedTypeClass(mCallback);
            if (mCallback != null) {
                mCallback.onSuccess(JSON.parseObject(body, tClass));
            }
        } catch (Exception e) {
            uSDKLogger.d("HttpResponse ResponseCallControl e = %s", e.toString());
            if (mCallback != null) {
                mCallback.onError(e);
            }
        }
    }

    private Class<T> getParameterizedTypeClass(IResponseCallback<T> callback) {
        Class<T> parameterizedTypeClass = null;
        // Reads the first interface that the callback's own class declares, so it works for a
        // class declaring IResponseCallback<Foo> directly. IResponseCallback<List<Foo>> fails the
        // Class cast and ends in onError, and a class with no parameterized first interface yields
        // null.
        Type genType = callback.getClass().getGenericInterfaces()[0];
        if (genType instanceof ParameterizedType) {
            Type[] parameterizedTypes = ((ParameterizedType) genType).getActualTypeArguments();
            if (parameterizedTypes.length > 0) {
                parameterizedTypeClass = (Class<T>) parameterizedTypes[0];
            }
        }
        return parameterizedTypeClass;
    }

}
