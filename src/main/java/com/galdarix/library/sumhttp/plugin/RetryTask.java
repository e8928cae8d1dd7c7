/*
 * Runs a request on its own thread and repeats it until it succeeds, hits a parse error, or is
 * stopped. Each pass calls the subclass's doWorking and checks the returned code. A 200 ends with
 * the completion listener, CODE_ERROR ends with the error listeners, and any other code sleeps for
 * the delay and tries again. A null result, an interrupt or setRunning(false) ends the task with a
 * timeout report. All listener calls are posted to the main looper.
 */
package com.galdarix.library.sumhttp.plugin;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public abstract class RetryTask extends Thread {

    protected final OnCompletedListener mCompleted;
    protected final OnErrorListener mError;
    /**
     * Optional; set it before start so run sees it when reporting.
     */
    protected OnErrorReasonListener mErrorReason;

    /**
     * Volatile so that setRunning called from another thread is seen by the loop condition and by
     * the checks after doWorking.
     */
    private volatile boolean mIsRunning;
    /**
     * Milliseconds to sleep between attempts; 1000 by default.
     */
    private long delay;
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final long DEFAULT_RETRY_DELAY = 1000;

    public RetryTask(OnCompletedListener onCompleted, OnErrorListener onError) {
        this(onCompleted, onError, DEFAULT_RETRY_DELAY);
    }

    public RetryTask(OnCompletedListener onCompleted, OnErrorListener onError, long setDelay) {
        mCompleted = onCompleted;
        mError = onError;
        delay = setDelay;
        mIsRunning = true;
    }

    public void setOnErrorReasonListener(OnErrorReasonListener listener) {
        this.mErrorReason = listener;
    }

    @Override
    public void run() {
        Response response = null;
        try {
            while (!isInterrupted() && mIsRunning) {
                try {
                    response = doWorking();
                } catch (Throwable t) {
                    uSDKLogger.d("on doWorking error!");
                    t.printStackTrace();
                }
                // Also false when the task was stopped while doWorking ran, so that case takes the
                // timeout branch with a non-null response, whose error is then used.
                if (response != null && mIsRunning) {
                    int code = response.getCode();
                    String msg = response.getMessage();
                    if (Response.CODE_ERROR == code) {
                        // 如果是数据解析异常，不进行重试
                        uSDKLogger.d("正常失败，直接结束  message:" + msg);
                        uSDKError error = response.getError();
                        setError(code, msg);
                        setErrorReason(error, code, msg);
                        return;
                    } else if (Response.CODE_OK == code) {
                        uSDKLogger.d("成功，直接结束");
                        setCompleted(response.getData());
                        return;
                    }
                    if (mIsRunning) {
                        // delay / 1000 is integer division, so a 1500 ms delay is logged as 1
                        // second.
                        uSDKLogger.d("请求异常  %d %s  %d秒后重试", code, msg, delay / 1000);
                        Thread.sleep(delay);
                    }
                } else {
                    uSDKLogger.d("resp is null!");
                    setError(Response.CODE_TIMEOUT, "连接超时！");
                    uSDKError error = response != null ? response.getError() : ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
                    setErrorReason(error, Response.CODE_TIMEOUT, "连接超时！");
                    return;
                }
            }
        } catch (InterruptedException e) {
            // interrupted while waiting to retry: report timeout below
        }
        // Reached when the loop ends through an interrupt or setRunning(false), or when the sleep
        // is interrupted; each is reported as a timeout.
        uSDKLogger.d("连接超时");
        setError(Response.CODE_TIMEOUT, "连接超时！");

        uSDKError error = response != null ? response.getError() : null;
        // Falls back to the common cloud error when there is no response or it carries no error.
        if (error == null) {
            error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
        }
        setErrorReason(error, Response.CODE_TIMEOUT, "连接超时！");
    }

    public void setRunning(boolean running) {
        this.mIsRunning = running;
    }

    protected void setCompleted(final Object data) {
        if (mCompleted == null) return;
        mHandler.post(() -> mCompleted.completed(data));
    }

    protected void setError(final int code, final String msg) {
        if (mError == null) return;
        mHandler.post(() -> mError.error(code, msg));
    }

    protected void setErrorReason(final uSDKError error, final int code, final String msg) {
        if (mErrorReason == null) return;
        mHandler.post(() -> mErrorReason.error(error, code, msg));
    }

    protected abstract Response doWorking();
}
