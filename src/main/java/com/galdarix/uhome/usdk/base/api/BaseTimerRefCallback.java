package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.common.util.BaseTimer;

/**
 * {@link BaseRefCallback} for owners that run under a timer: once the owner's timer has run out
 * (it is a {@link BaseTimer} and reports isTimeout), late results are dropped.
 */
public abstract class BaseTimerRefCallback<O, T> extends BaseRefCallback<O, T> {

    public BaseTimerRefCallback(O object) {
        super(object);
    }

    @Override
    protected boolean accept(O owner) {
        return owner != null && !(owner instanceof BaseTimer && ((BaseTimer) owner).isTimeout());
    }
}
