/*
 * Callback that delivers an error code together with a string result.
 */
package app.alarm;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * 通用回调
 */

public interface ErrorStringCallback {
    void onResult(ErrorConst errorConst, String object);
}
