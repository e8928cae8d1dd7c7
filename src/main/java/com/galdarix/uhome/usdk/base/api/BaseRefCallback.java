package com.galdarix.uhome.usdk.base.api;

import java.lang.ref.WeakReference;

/**
 * Callback that holds its owner weakly and hands the owner to the result methods; results that
 * arrive after the owner was collected are dropped.
 */
public abstract class BaseRefCallback<O, T> implements ICallback<T> {

    private final WeakReference<O> ref;

    public BaseRefCallback(O object) {
        this.ref = new WeakReference<>(object);
    }

    /**
     * The owner, or null once it was collected.
     */
    protected O getObject() {
        return ref.get();
    }

    /**
     * Whether a result for owner should still be delivered.
     */
    protected boolean accept(O owner) {
        return owner != null;
    }

    @Override
    public final void onSuccess(T result) {
        O owner = getObject();
        if (accept(owner)) {
            onSuccess(owner, result);
        }
    }

    @Override
    public final void onFailure(uSDKError error) {
        O owner = getObject();
        if (accept(owner)) {
            onFailure(owner, error);
        }
    }

    public abstract void onSuccess(O owner, T result);

    public abstract void onFailure(O owner, uSDKError error);
}
