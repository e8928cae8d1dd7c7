/*
 * Tracks whether the app is in the foreground and tells every non-null SystemListener from
 * SDKManager through onAppStateChanged when that state changes. The activity lifecycle callbacks
 * keep a running count of started minus stopped activities and treat a count above zero as
 * foreground. The first call to onBackground or onForeground sets highPriorityTrigger, and nothing
 * here clears it. From then on the lifecycle callbacks stop notifying, the explicit calls alone
 * drive notifications, and isForeground() reports isForegroundHighPriority. Uncaught exceptions
 * handed to uncaughtException are passed on to each registered listener.
 */
package com.galdarix.uhome.usdk.base.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.SystemListener;
import com.galdarix.uhome.usdk.base.api.UncaughtExceptionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AppMonitor implements Application.ActivityLifecycleCallbacks {
    
    private List<UncaughtExceptionListener> mUncaughtExceptionListeners = null;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; only whether it is above zero
     * is used.
     */
    private AtomicInteger                   mActivityCount              = null;
    /**
     * State derived from the activity count; it starts true, so the first onActivityStarted
     * returns early without notifying.
     */
    private AtomicBoolean                   isForeground                = new AtomicBoolean(true);
    /**
     * State set by onBackground and onForeground; read only once highPriorityTrigger is true.
     */
    private AtomicBoolean                   isForegroundHighPriority    = new AtomicBoolean(true);
    /**
     * Becomes true on the first onBackground or onForeground call and stays true.
     */
    private AtomicBoolean                   highPriorityTrigger         = new AtomicBoolean(false);
    /* NEVER TRY TO CREATE THE Instance */
    private AppMonitor() {
        mUncaughtExceptionListeners = new ArrayList<>();
        mActivityCount = new AtomicInteger(0);
    }

    /**
     * The holder class is initialized on the first getSingleInstance call, and class
     * initialization runs once, so a single instance is built lazily.
     */
    private static class SingletonFactory {
        private static AppMonitor sInstance;
        static {   
            sInstance = new AppMonitor(); 
        }
    }

    public static AppMonitor getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // The count is raised before the early return so it stays balanced with the decrement in
        // onActivityStopped even when no notification follows.
        mActivityCount.incrementAndGet();
        /* if all of activities is in foreground already return */ 
        if(isForeground.get()) {
            return;
        }

        /* or check the status of app */
        Context context = activity.getApplicationContext();
        isForeground.set(isForegroundApp(context));

        // Listeners hear about the change only until the app takes over with onForeground or
        // onBackground; isForeground is updated either way.
        if(isForeground.get() && !highPriorityTrigger.get()) {
            uSDKLogger.d("Monitor: go into gotoForeground from onActivityStarted");
            gotoForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirror of onActivityStarted: a count going from 1 to 0 while marked foreground makes
        // isForegroundApp return false and flips the state to background.
        mActivityCount.decrementAndGet();
        /* if all of activities are in background already return */ 
        if (!isForeground.get()) {
            return;
        }
        /* or check the status of app */
        Context context = activity.getApplicationContext();
        isForeground.set(isForegroundApp(context));

        if(!isForeground.get() && !highPriorityTrigger.get()) {
            uSDKLogger.d("Monitor: go into gotoBackground from onActivityStopped");
            gotoBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    private void gotoBackground() {
        uSDKLogger.d("Monitor: gotoBackground");
        // The list is fetched fresh on every notification, and null entries are skipped.
        List<SystemListener> listeners = SDKManager.getInstance().getSystemListeners();
        for (SystemListener listener : listeners) {
            if (listener == null) {
                continue;
            }

            listener.onAppStateChanged(false);
        }
    }

    private void gotoForeground() {
        uSDKLogger.d("Monitor: gotoForeground");
        List<SystemListener> listeners = SDKManager.getInstance().getSystemListeners();
        for (SystemListener listener : listeners) {
            if (listener == null) {
                continue;
            }

            listener.onAppStateChanged(true);
        }
    }

    public boolean isForeground() {
        // After the app has taken over, its own reported state wins over the activity count.
        if (highPriorityTrigger.get()) {
            return isForegroundHighPriority.get();
        }

        return isForeground.get();
    }

    @Deprecated
    private boolean isForegroundApp(Context context, String packageName) {
        /* try old methods to check */
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the package of the top activity in the most recent task with packageName; an
        // empty task list gives false.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        return !list.isEmpty() && packageName.equals(list.get(0).topActivity.getPackageName());
    }

    private boolean isForegroundApp(Context context) {
        return mActivityCount.get() > 0 ;
    }

    public void onBackground() {
        uSDKLogger.d("Monitor: app call background.");
        
        // real current state background, APP had been background already
        // just reset right now
        if (!isForeground.get() && !highPriorityTrigger.get()) {
            // The real state is already background and listeners were told so, so the app's state
            // is recorded without a second notification.
            highPriorityTrigger.set(true);
            isForegroundHighPriority.set(false);
            return;
        }

        highPriorityTrigger.set(true);
        
        // Repeated onBackground calls notify only once, until onForeground sets the state back to
        // true.
        if (!isForegroundHighPriority.get()) {
            return;
        }
        
        isForegroundHighPriority.set(false);
        
        gotoBackground();
    }

    public void onForeground() {
        uSDKLogger.d("Monitor: app call foreground.");
        
        // real current state foreground, APP had been foreground already
        // just reset right now
        if (isForeground.get() && !highPriorityTrigger.get()) {
            // As in onBackground: already foreground by activity count, so the state is taken over
            // without notifying.
            highPriorityTrigger.set(true);
            isForegroundHighPriority.set(true);
            return;
        }

        // On the first takeover here the real state is background, since the branch above handles
        // foreground, so isForegroundHighPriority is seeded with false and the code below
        // notifies; e.g. count 0 and trigger false, then onForeground seeds false, sets true and
        // sends one foreground notification.
        if (!highPriorityTrigger.getAndSet(true)) {
            isForegroundHighPriority.set(isForeground.get());
        }
        
        if (isForegroundHighPriority.get()) {
            return;
        }
        
        isForegroundHighPriority.set(true);
        
        gotoForeground();
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        // Listeners are called in registration order, a listener added twice is called twice, and
        // null entries are skipped.
        if (mUncaughtExceptionListeners != null) {
            for (UncaughtExceptionListener listener : mUncaughtExceptionListeners) {
                if (listener == null) {
                    continue;
                }

                listener.uncaughtException(thread, ex);
            }
        }
    }

    public void addUncaughtExceptionListener(UncaughtExceptionListener listener){
        if (mUncaughtExceptionListeners != null) {
            mUncaughtExceptionListeners.add(listener);
        }
    }
}
