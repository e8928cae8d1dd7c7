package com.galdarix.uhome.usdk.base.trace;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;

/**
 * An SDK-internal simple callback: forwards to the wrapped one and marks the call as the SDK's own
 * for the function trace.
 */
@Self
public class SimpleCallbackWrapper implements ISimpleCallback {

    private final ISimpleCallback callback;

    public SimpleCallbackWrapper(ISimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(ErrorConst error) {
        callback.onCallback(error);
    }
}
