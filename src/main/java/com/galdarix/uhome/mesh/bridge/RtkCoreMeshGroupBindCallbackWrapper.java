/*
 * Singleton listener for the realsil SDK's group bind completion event. It holds at most one
 * pending add callback and one pending remove callback, and each event answers one of them.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.realsil.sdk.mesh.callback.CoreMeshGroupBindCallback;

public class RtkCoreMeshGroupBindCallbackWrapper extends CoreMeshGroupBindCallback {

    private SimpleCallback mAddModelToGroupCallback;
    private SimpleCallback mRmModelToGroupCallback;

    private static class RtkCoreMeshGroupBindCallbackWrapperHolder {
        private static RtkCoreMeshGroupBindCallbackWrapper instance;

        static {
            // The holder's static initialiser creates the instance when the JVM first loads the
            // holder, which happens on the first getInstance call.
            instance = new RtkCoreMeshGroupBindCallbackWrapper();
        }
    }

    public static RtkCoreMeshGroupBindCallbackWrapper getInstance() {
        return RtkCoreMeshGroupBindCallbackWrapperHolder.instance;
    }

    private RtkCoreMeshGroupBindCallbackWrapper() {

    }

    /**
     * Both setters share the object lock with the event handler, so a registration cannot slip
     * between the handler's read and its clearing. Setting a callback again replaces one that has
     * not been answered.
     */
    public synchronized void setAddModelToGroupCallback(SimpleCallback addModelToGroupCallback) {
        mAddModelToGroupCallback = addModelToGroupCallback;
    }

    public synchronized void setRmModelToGroupCallback(SimpleCallback rmModelToGroupCallback) {
        mRmModelToGroupCallback = rmModelToGroupCallback;
    }

    @Override
    public void meshCfgBindModelToGroupComplete(boolean result) {
        SimpleCallback callback;
        // The stack reports adding and removing alike through this event. A pending add takes it,
        // otherwise the pending remove. The field taken is cleared before the callback runs.
        synchronized (this) {
            callback = mAddModelToGroupCallback;
            mAddModelToGroupCallback = null;
            if (callback == null) {
                callback = mRmModelToGroupCallback;
                mRmModelToGroupCallback = null;
            }
        }
        // The callback runs outside the lock, and the event is dropped when neither callback is
        // registered. true maps to RET_USDK_OK and false to ERR_INTERNAL.
        if (callback != null) {
            callback.onCallback((result ? ErrorConst.RET_USDK_OK : ErrorConst.ERR_INTERNAL).toError());
        }
    }
}
