package com.galdarix.library.sumhttp.plugin;

import com.galdarix.library.okhttp.Request;

/**
 * Sends one request again and again (see RetryTask) and parses each reply into the same Response.
 * timeout bounds each attempt, in milliseconds.
 */
public class HttpRetryTask extends RetryTask {

    private final Request mRequest;
    private final Response<?> mResponse;
    private final long mTimeout;

    public HttpRetryTask(Request request, Response<?> response, OnCompletedListener onCompleted,
                         OnErrorListener onError, long timeout) {
        super(onCompleted, onError);
        mRequest = request;
        mResponse = response;
        mTimeout = timeout;
    }

    /**
     * delay is the pause between attempts, in milliseconds.
     */
    public HttpRetryTask(Request request, Response<?> response, OnCompletedListener onCompleted,
                         OnErrorListener onError, long timeout, long delay) {
        super(onCompleted, onError, delay);
        mRequest = request;
        mResponse = response;
        mTimeout = timeout;
    }

    @Override
    protected Response doWorking() {
        NetworkProxy.get(mTimeout).execute(mRequest, mResponse);
        return mResponse;
    }
}
