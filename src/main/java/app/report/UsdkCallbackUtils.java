/*
 * Posts an IuSDKCallback result to the UI thread through UIPoster. A null callback is logged and
 * dropped. A null error is logged but still posted, so the callback receives null.
 */
package app.report;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

/**
 * Used to trigger some callback conveniently.<br>
 * It used to post callback to main thread.
 */
@Deprecated
public class UsdkCallbackUtils extends CallbackCaller {

    @Deprecated
    public static void postCallback(final IuSDKCallback callback, final uSDKErrorConst error) {
        if (null == callback) {
            uSDKLogger.w("CallbackUtils.uSDKCallback %s with null callback", getLastStack());
            return;
        }
        if (null == error) {
            uSDKLogger.w("CallbackUtils.uSDKCallback %s with null error", getLastStack());
        }

        UIPoster.getInstance().post(() -> callback.onCallback(error));
    }
}
