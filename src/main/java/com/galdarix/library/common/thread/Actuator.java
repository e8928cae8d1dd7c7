package com.galdarix.library.common.thread;

import java.util.concurrent.TimeUnit;

/**
 * Runs a piece of work and waits for the result it reports through {@link #setResult}.
 */
public interface Actuator<R> {

    void setResult(R result);

    R getResult();

    /**
     * Runs running and waits up to timeout milliseconds for a result; defReturn when none came.
     */
    R run(Runnable running, R defReturn, long timeout);

    R run(Runnable running, R defReturn, long timeout, TimeUnit unit);
}
