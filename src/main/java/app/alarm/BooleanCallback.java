/*
 * Callback that delivers an error code together with a boolean result.
 */
package app.alarm;

import com.galdarix.uhome.usdk.base.api.ErrorConst;

public interface BooleanCallback {
    void onResult(ErrorConst errorConst, boolean object);
}
