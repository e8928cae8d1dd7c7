/*
 * Callback that delivers an error code together with a string named device.
 */
package app.alarm;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 通用回调
 */

public interface ErrorMsgCallback {
    void onResult(ErrorConst errorConst, String device);
}
