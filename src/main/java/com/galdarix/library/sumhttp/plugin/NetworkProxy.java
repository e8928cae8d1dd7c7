/*
 * Sends HTTP requests through a NetworkManager client and feeds each reply into a caller-supplied
 * Response, which parses the body and records a code and message. The execute overloads block on
 * the calling thread and leave the outcome in that Response for the caller to read. enqueue runs
 * the call asynchronously and turns the recorded code into a completion or error listener call
 * posted to the manager's handler.
 */
package com.galdarix.library.sumhttp.plugin;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.okhttp.Call;
import com.galdarix.library.okhttp.Callback;
import com.galdarix.library.okhttp.Request;
import com.galdarix.library.okhttp.api.NetworkManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class NetworkProxy {

    /**
     * Obtained once per instance; newCall, both execute overloads and enqueue use its client, and
     * its handler delivers the listener callbacks.
     */
    private final NetworkManager mManager;

    /**
     * Milliseconds, because the constructor passes TimeUnit.MILLISECONDS.
     */
    private static final long DEFAULT_TIMEOUT = 10000;

    public static NetworkProxy get() {
        return new NetworkProxy(DEFAULT_TIMEOUT);
    }

    public static NetworkProxy get(long timeout) {
        return new NetworkProxy(timeout);
    }

    public NetworkProxy(long timeout) {
        mManager = NetworkManager.getNewClient(timeout, TimeUnit.MILLISECONDS);
    }

    public Call newCall(Request request) {
        return mManager.getClient().newCall(request);
    }

    public <T> void execute(Call call, Response<T> response) {
        try {
            com.galdarix.library.okhttp.Response resp = call.execute();
            uSDKLogger.d(resp.toString());
            response.parseResponse(resp);
        } catch (IOException e) {
            uSDKLogger.d("http response with:" + e.getMessage());
            // An IOException leaves no HTTP reply to parse, so the Response gets CODE_ERROR_LOOP
            // and the exception text instead of data.
            response.setError(Response.CODE_ERROR_LOOP, e.getMessage());
        }
    }

    public <T> void execute(Request request, Response<T> response) {
        try {
            uSDKLogger.d(request.toString());
            com.galdarix.library.okhttp.Response resp = mManager.getClient().newCall(request).execute();
            uSDKLogger.d(resp.toString());
            response.parseResponse(resp);
        } catch (IOException e) {
            uSDKLogger.d("http response with:" + e.getMessage());
            response.setError(Response.CODE_ERROR_LOOP, e.getMessage());
        }
    }

    public <T> void enqueue(final Request request, final Response<T> resp,
                            final OnCompletedListener<T> callback, final OnErrorListener error) {
        // send task
        mManager.getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Every IOException from the async call, not only a timeout, is reported with
                // CODE_TIMEOUT.
                setError(error, Response.CODE_TIMEOUT, e.getMessage());
            }

            @Override
            public void onResponse(Call call, com.galdarix.library.okhttp.Response response) {
                T t = resp.parseResponse(response);
                int code = resp.getCode();
                // Example: HTTP 200 whose body fails to parse makes resp hold CODE_ERROR (10002),
                // so the error listener gets 10002 and the parse message rather than success.
                if (code == 200) {
                    setSuccess(callback, t);
                } else {
                    setError(error, code, resp.getMessage());
                }
            }
        });
    }

    public <T> void setSuccess(final OnCompletedListener<T> listener, final T data) {
        if (listener != null) {
            // A null listener is skipped and nothing is posted.
            mManager.getHandler().post(() -> listener.completed(data));
        }
    }

    public void setError(final OnErrorListener listener, final int code, final String msg) {
        if (listener != null) {
            mManager.getHandler().post(() -> listener.error(code, msg));
        }
    }


}
