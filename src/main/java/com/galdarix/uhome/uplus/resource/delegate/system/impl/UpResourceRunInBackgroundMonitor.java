/*
 * Tracks whether the app is in the foreground by counting started activities minus stopped ones
 * through Android's lifecycle callbacks. Listeners get false when the count rises from zero to one
 * and true when it falls back to zero. The other callbacks do nothing. Listeners sit in a
 * copy-on-write set, so a listener is held once and adding one during a notification does not
 * disturb the loop.
 */
package com.galdarix.uhome.uplus.resource.delegate.system.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 通过 Activity 的启动与停止计数判断应用是否在后台，并通知监听者。
 */
public class UpResourceRunInBackgroundMonitor implements Application.ActivityLifecycleCallbacks {

    private final Set<UpResourceRunInBackgroundListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Changed only inside lifecycle callbacks, which Android delivers on the main thread.
     */
    private int startedCount;

    /**
     * Registers only when the application context is an Application; otherwise no callbacks arrive
     * and listeners are never notified.
     */
    public UpResourceRunInBackgroundMonitor(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
    }

    public void addListener(UpResourceRunInBackgroundListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void notifyState(boolean background) {
        for (UpResourceRunInBackgroundListener listener : listeners) {
            listener.onInBackgroundStateChanged(background);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value: the first start goes 0 to 1 and notifies; a
        // second activity goes 1 to 2 and does not.
        if (startedCount++ == 0) {
            notifyState(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start, such as for an activity started before registration.
        if (startedCount > 0 && --startedCount == 0) {
            notifyState(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
