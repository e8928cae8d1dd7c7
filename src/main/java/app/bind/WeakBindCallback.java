/*
 * Forwards every bind event to a wrapped IBindCallback, skipping it once clearCallback has nulled
 * it. The owner is held only weakly: on failure it may rewrite the error through filterError
 * before forwarding, and after any success or failure its release is called. Both owner steps are
 * skipped once the owner has been garbage-collected.
 */
package app.bind;

import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;

import java.lang.ref.WeakReference;

public class WeakBindCallback implements IBindCallback<DeviceWrapper> {

    public WeakReference<BindErrorFilter> ownerRef;
    public IBindCallback<DeviceWrapper> callback;

    public WeakBindCallback(BindErrorFilter ownerRef, IBindCallback<DeviceWrapper> callback) {
       this.ownerRef = new WeakReference<>(ownerRef);
        this.callback = callback;
    }

    @Override
    public void onSuccess(DeviceWrapper deviceWrapper) {
        if(this.callback != null){
            this.callback.onSuccess(deviceWrapper);
        }
        // release runs even when the wrapped callback was cleared, so the owner is freed whether
        // or not anyone is listening.
        notifyOwnerDone();
    }

    @Override
    public void onFailure(uSDKError uSDKError) {
        BindErrorFilter owner = ownerRef.get();
        if(owner !=null){
            uSDKError = owner.filterError(uSDKError);
        }
        if(this.callback != null){
            this.callback.onFailure(uSDKError);
        }
        notifyOwnerDone();
    }

    @Override
    public void switchNetworkNotify() {
        if(this.callback != null){
            this.callback.switchNetworkNotify();
        }
    }


    @Override
    public void notifyProgress(BindProgress bindProgress, String devId, String uplusId) {
        if(this.callback != null){
            this.callback.notifyProgress(bindProgress,devId,uplusId);
        }
    }

    public void clearCallback(){
        if(this.callback != null){
            this.callback = null;
        }
    }

    public final void notifyOwnerDone() {
        BindErrorFilter owner = ownerRef.get();
        if(owner !=null) owner.release();
    }
}
