/*
 * Stand-in for the Facebook SDK's login API (com.facebook.android:facebook-login; its POMs name their
 * Android dependencies as jars, which do not resolve). See LoginManager.
 */
package com.facebook;

/** The running graph request. */
public final class GraphRequestAsyncTask {
    private final Thread thread;

    GraphRequestAsyncTask(Thread thread) {
        this.thread = thread;
    }

    public boolean isDone() {
        return !thread.isAlive();
    }
}
