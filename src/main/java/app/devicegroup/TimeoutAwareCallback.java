package app.devicegroup;

import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 表示扩展了当前回调是否超时的接口
 *
 */
public interface TimeoutAwareCallback extends IProgressCallback<uSDKDevice, Void> {

    /**
     * 获取当前操作是否已经超时
     */
    boolean isTimeout();

    /* implements from IProgressCallback<uSDKDevice, Void> */

    @Override
    default void onComplete(Void aVoid, uSDKError error) {
    }
}
