/*
 * Delivers success and failure results to caller-supplied callback objects, mostly on the Android
 * main thread. The success, failure and makeProxyCallback paths call the target directly when
 * already on the main looper and otherwise post it through UIPoster. simpleCallback always posts,
 * while onSimpleCallback, onSuccess, onFailure and onCallback always call on the current thread. A
 * null callback is logged and the call dropped; a null result or error is only logged and is still
 * delivered. convert adapts a SimpleCallback to the ICallback shape.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class CallbackCaller {

    /**
     * Example: called from a worker thread, onSuccess runs later on the main thread and this
     * method returns before it does; called on the main thread, onSuccess has already run when
     * this returns.
     */
    public static <T> void success(final ICallback<T> callback, final T result) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.successCallback %s with null callback", getLastStack());
            return;
        }

        if (result == null) {
            uSDKLogger.w("CallbackUtils.successCallback %s with null result", getLastStack());
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            UIPoster.getInstance().post(() -> callback.onSuccess(result));
        } else {
            callback.onSuccess(result);
        }
    }

    /**
     * Hook run right after the result callback, on the same thread and in the same posted task, so
     * it always sees that callback already completed.
     */
    public interface AfterCallbackCall {

        void doAfter();
    }

    /**
     * When posted, onSuccess and doAfter share one runnable, so nothing else queued on the main
     * thread can run between them; a null call skips the hook.
     */
    public static <T> void success(final ICallback<T> callback, final T result, final AfterCallbackCall call) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.successCallback %s with null callback", getLastStack());
            return;
        }

        if (result == null) {
            uSDKLogger.w("CallbackUtils.successCallback %s with null result", getLastStack());
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            UIPoster.getInstance().post(() -> {
                callback.onSuccess(result);
                if (call != null) {
                    call.doAfter();
                }
            });
        } else {
            callback.onSuccess(result);
            if (call != null) {
                call.doAfter();
            }
        }

    }

    public static <T> void failure(final ICallback<T> callback, final uSDKError error) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.failureCallback %s with null callback", getLastStack());
            return;
        }

        if (error == null) {
            uSDKLogger.w("CallbackUtils.failureCallback %s with null error", getLastStack());
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            UIPoster.getInstance().post(() -> callback.onFailure(error));
        } else {
            callback.onFailure(error);
        }

    }

    /**
     * Same ordering as the success variant: onFailure first, then doAfter, on one thread.
     */
    public static <T> void failure(final ICallback<T> callback, final uSDKError error, final AfterCallbackCall call) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.failureCallback %s with null callback", getLastStack());
            return;
        }

        if (error == null) {
            uSDKLogger.w("CallbackUtils.failureCallback %s with null error", getLastStack());
        }

        if (Looper.getMainLooper() != Looper.myLooper()) {
            UIPoster.getInstance().post(() -> {
                callback.onFailure(error);
                if (call != null) {
                    call.doAfter();
                }
            });
        } else {
            callback.onFailure(error);
            if (call != null) {
                call.doAfter();
            }
        }
    }

    /**
     * Unlike success and failure, this posts even when already on the main thread, so the callback
     * never runs before this method returns.
     */
    public static void simpleCallback(final ISimpleCallback callback, final ErrorConst ec) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback %s with null callback", getLastStack());
            return;
        }

        if (ec == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback %s with null error", getLastStack());
        }

        UIPoster.getInstance().post(() -> callback.onCallback(ec));

    }

    public static void simpleCallback(final SimpleCallback callback, final uSDKError error) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback %s with null callback", getLastStack());
            return;
        }

        if (error == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback %s with null error", getLastStack());
        }

        UIPoster.getInstance().post(() -> callback.onCallback(error));
    }

    /**
     * Synchronous counterpart of simpleCallback: the callback runs on the calling thread.
     */
    public static void onSimpleCallback(final ISimpleCallback callback, final ErrorConst ec) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback %s with null callback", getLastStack());
            return;
        }

        if (ec == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback %s with null error", getLastStack());
        }

        callback.onCallback(ec);
    }

    /**
     * No thread switch and no null-result warning, only the null-callback guard.
     */
    public static <R> void onSuccess(final ICallback<R> callback, final R result) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.onSuccess with null callback");
            return;
        }

        callback.onSuccess(result);
    }

    public static void onFailure(final ICallback callback, final uSDKError error) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.onFailure with null callback stack");
            return;
        }

        callback.onFailure(error);
    }


    public static void onCallback(final ISimpleCallback callback, final ErrorConst ec) {
        if (callback == null) {
            uSDKLogger.w("CallbackUtils.simpleCallback with null callback");
            return;
        }

        callback.onCallback(ec);
    }

    /**
     * Supplies the stack text embedded in every null-argument warning above; all of them pass the
     * same argument 5 to the logger.
     */
    protected static String getLastStack() {
        return uSDKLogger.getLastStack(5);
    }

    // 回调消息代理
    public static <T> T makeProxyCallback(Object _object, Class<?> clazz) {

        // Returns an object implementing clazz whose calls are forwarded to _object. Methods
        // declared on Object, and any call made on the main thread, are invoked directly and
        // return the real value. Other calls from background threads are posted to the main thread
        // and return null at once. Interface methods used that way should therefore return void or
        // a reference type, since a null for a primitive return makes the proxy throw. Exceptions
        // from a posted call are only printed. The result is an unchecked cast, so T must match
        // clazz.
        Object newProxy = Proxy.newProxyInstance(
                clazz.getClassLoader(),
                new Class[] {clazz},
                (proxy, method, args) -> {
                    // With no target, every call, including toString, returns null after a
                    // warning.
                    if (_object == null) {
                        uSDKLogger.w("Target callback is null, proxy method: %s, args: %s", method.getName(), args);
                        return null;
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(_object, args);
                    } else if (Looper.getMainLooper() == Looper.myLooper()) {
                        return method.invoke(_object, args);
                    } else {
                        UIPoster.getInstance().post(() -> {
                            try {
                                method.invoke(_object, args);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        });
                        return null;
                    }
                });

        return (T) newProxy;
    }

    /**
     * Success discards the result and reports RET_USDK_OK; failure passes the error through
     * unchanged. Neither call switches threads.
     */
    public static<T> ICallback<T> convert(final SimpleCallback callback){
        return new ICallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onCallback(ErrorConst.RET_USDK_OK.toError());
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onCallback(error);
            }
        };
    }
}
