/*
 * Parses a body shaped as a TypedResponse envelope into the data type named by the callback's
 * generic argument, which is recovered by reflection. getParameterizedTypeClass reduces that
 * argument to three classes, and parseToBean picks a plain, List or Map TypeReference from them.
 * handleTypedResponse then delivers the data or turns a failure code into an ApiException. Every
 * error, whether from transport or from this class, ends at the callback's onError.
 */
package com.galdarix.library.sumhttp.callback;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.TypeReference;
import com.galdarix.library.okhttp.Response;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.library.sumhttp.response.TypedResponse;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ResponseCallControlV2<T> extends StringCallback {

    private final IResponseCallback<T> callback;

    public ResponseCallControlV2(IResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Response response, Exception e) {
        uSDKLogger.d("HttpResponse ResponseCallControl exception = %s", e.toString());
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onResponse(Response response, String body) {
        uSDKLogger.d("HttpResponse ResponseCallControl data = %s", body);

        try {
            Class<?>[] type = getParameterizedTypeClass(callback);
            // Parsing and delivery both sit in this try, so a null envelope, a failed cast and
            // even an exception thrown from callback.onSuccess are reported through onError.
            parseToBean(body, type);
        } catch (Exception e) {
            uSDKLogger.e("HttpResponse ResponseCallControl", e);
            onError(e);
        }
    }

    private <E, K, V> void parseToBean(String body, Class<?>[] type) {
        // type[0] is given to each TypeReference because T, E, K and V are erased at runtime; the
        // anonymous subclass carries the envelope's shape.
        if (type[1] == null) {
            TypedResponse<T> response = JSON.parseObject(body, new TypeReference<TypedResponse<T>>(type[0]) {
            });
            handleTypedResponse(response);
        } else if (type[1] == List.class) {
            TypedResponse<List<E>> response = JSON.parseObject(body, new TypeReference<TypedResponse<List<E>>>(type[0]) {
            });
            handleTypedResponse(response);
        } else if (type[1] == Map.class) {
            TypedResponse<Map<K, V>> response = JSON.parseObject(body, new TypeReference<TypedResponse<Map<K, V>>>(
                    type[0], type[2]) {
            });
            handleTypedResponse(response);
        } else {
            // Any other generic raw type, such as Set<Foo>, is rejected with its class name.
            onError(new IllegalArgumentException("type = " + type[1].getName()));
        }
    }

    private void handleTypedResponse(TypedResponse<?> response) {
        if (response.isSuccess()) {
            if (callback != null) {
                callback.onSuccess((T) response.getData());
            }
        } else {
            // A failure code and its info go through ErrorUtil.http2Error and reach the caller
            // wrapped in an ApiException.
            final uSDKError error = ErrorUtil.http2Error(response.getRetCode(), response.getRetInfo());
            onError(new ApiException(error));
        }
    }

    private void onError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Returns {first type argument, raw type, second type argument}. IResponseCallback<List<Foo>>
     * gives {Foo, List, null}. IResponseCallback<Map<String, Foo>> gives {String, Map, Foo}.
     * IResponseCallback<Foo> gives {Foo, null, null}.
     */
    private Class<?>[] getParameterizedTypeClass(IResponseCallback<T> callback) {
        Class<?>[] result = new Class<?>[3];
        Type[] interfaces = callback.getClass().getGenericInterfaces();
        Type genType = interfaces[0];
        if (genType instanceof ParameterizedType) {
            Type[] parameterizedTypes = ((ParameterizedType) genType).getActualTypeArguments();
            if (parameterizedTypes.length > 0) {
                Type responseType = parameterizedTypes[0];
                // Only one level of nesting is handled: for List<List<Foo>> the inner argument is
                // not a Class, so the cast throws and the caller gets onError.
                if (responseType instanceof ParameterizedType) {
                    // The first and, when present, second type arguments are kept.
                    Type[] typeArgs = ((ParameterizedType) responseType).getActualTypeArguments();
                    Type dataType = typeArgs[0];
                    result[0] = (Class<?>) dataType;
                    if (typeArgs.length > 1) {
                        result[2] = (Class<?>) typeArgs[1];
                    }

                    result[1] = (Class<?>) ((ParameterizedType) responseType).getRawType();
                } else {
                    // A plain argument such as Foo leaves type[1] null, which selects the
                    // TypedResponse<T> branch; a callback whose first interface is not
                    // parameterized leaves all three entries null.
                    result[0] = (Class<T>) responseType;
                }
            }
        }

        return result;
    }
}
