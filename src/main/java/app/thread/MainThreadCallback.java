/*
 * Wraps an ICallback so a result reaches it through UIPoster, and at most once: deliver picks
 * success or failure, then drops the callback, which hasCallback and getCallback then reflect.
 */
package app.thread;

import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class MainThreadCallback<T> {
    private ICallback<T> callback;

    public MainThreadCallback(ICallback<T> callback) {
        this.callback = callback;
    }

    /**
     * 在主线程回调结果，回调只触发一次
     */
    public void deliver(uSDKError error, T data) {
        UIPoster.getInstance().post(() -> {
            if(callback == null) return;

            // Only RET_USDK_OK counts as success, and data is ignored otherwise; a null error
            // throws inside the posted task.
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                callback.onSuccess(data);
            } else {
                callback.onFailure(error);
            }

            // Clearing here makes any later posted deliver return at the null check.
            callback = null;
        });
    }

    public ICallback<T> getCallback() {
        return this.callback;
    }

    public boolean hasCallback() {
        return this.callback != null;
    }
}
