/*
 * Wraps a caller's callback so that it is answered exactly once: with a success, a failure, or a
 * timeout error after 2500 ms. The constructor arms the AsyncTimeout watchdog, onSuccess and
 * onFailure disarm it with exit, and timedOut runs if it fires first. The destination address and
 * the set or get function type are only stored and exposed through getters.
 */
package com.galdarix.uhome.mesh.api.callback;

import com.galdarix.library.okio.AsyncTimeout;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallbackAdapter<T> extends AsyncTimeout implements ICallback<T> {

    public static final int FUN_SET = 1;
    public static final int FUN_GET = 2;

    /**
     * 超时时间
     */
    private static final int TIMEOUT = 2500;
    /**
     * 最初的目的地址
     */
    private final short dst;
    private final int type;
    /**
     * 原生的回调
     */
    private final ICallback<T> callback;
    /**
     * 回调只执行一次
     */
    private final AtomicBoolean cbExecuted = new AtomicBoolean(false);

    private Timeout timeout;

    public void setTimeout(Timeout timeout) {
        this.timeout = timeout;
    }

    public CallbackAdapter(int type, short dst, ICallback<T> callback) {
        this.type = type;
        this.dst = dst;
        this.callback = callback;
        timeout(TIMEOUT, TimeUnit.MILLISECONDS);
        // The clock starts at construction, not when the request is sent, so the 2500 ms also
        // covers any delay before sending.
        enter();
    }

    public short getDst() {
        return this.dst;
    }

    public int getFunctionType() {
        return type;
    }

    @Override
    public void onFailure(uSDKError uSDKError) {
        // Whichever of onSuccess, onFailure or timedOut flips this flag first wins. A second
        // reply, or a reply that arrives after a timeout, is dropped.
        if (!cbExecuted.compareAndSet(false, true)) {
            return;
        }
        if (callback != null) {
            callback.onFailure(uSDKError);
        }
        exit();
    }

    @Override
    public void onSuccess(T t) {
        if (!cbExecuted.compareAndSet(false, true)) {
            return;
        }
        if (callback != null) {
            callback.onSuccess(t);
        }
        exit();
    }

    @Override
    public void timedOut() {
        if (cbExecuted.compareAndSet(false, true)) {
            if (callback != null) {
                callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
            }
            // The timeout listener is told only on this path, after the caller already has
            // ERR_USDK_TIMEOUT. It must be set before the watchdog fires, or it is missed.
            if (timeout != null) {
                timeout.timeout(this);
            }
        }
    }

    @Override
    public String toString() {
        return "CallbackAdapter(" + hashCode() + "){" +
                "dst=" + dst +
                ", callback=" + callback +
                ", type=" + type +
                '}';
    }

    /**
     * 超时
     */
    public interface Timeout {
        void timeout(CallbackAdapter<?> adapter);
    }
}
