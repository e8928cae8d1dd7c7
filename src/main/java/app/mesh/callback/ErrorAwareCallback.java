/*
 * Callback that also exposes a uSDKError through getError.
 */
package app.mesh.callback;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public interface ErrorAwareCallback<T> extends ICallback<T> {

    uSDKError getError();
}
