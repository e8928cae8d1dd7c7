/*
 * Tracks whether the app is in the foreground by counting started activities. When the count goes
 * from 0 to 1, each listener gets onEnterForeground; when it goes from 1 to 0, each gets
 * onEnterBackground. Nothing is counted until onCreate registers the single instance with the
 * Application. The latest created or resumed activity is kept as the current one.
 */
package com.galdarix.uhome.crash.monitor.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用前后台状态：统计已启动的 Activity，0→1 进入前台，1→0 进入后台；记录当前 Activity。
 */
public class AppStatusService implements Application.ActivityLifecycleCallbacks {

    public interface AppStatusListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    private static final AppStatusService INSTANCE = new AppStatusService();

    private final List<AppStatusListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedCount;
    private Activity currentActivity;

    public static AppStatusService getInstance() {
        return INSTANCE;
    }

    public synchronized void onCreate(Application application) {
        // Only the first Application is stored and registered, so later calls do nothing and the
        // callbacks are never registered twice.
        if (this.application == null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addListener(AppStatusListener listener) {
        // Null and duplicate listeners are skipped. The copy-on-write list lets a listener be
        // added while an event loop iterates over it.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count. From 0 the count becomes 1 and fires
        // foreground; from 1 it becomes 2 and fires nothing.
        if (startedCount++ == 0) {
            for (AppStatusListener listener : listeners) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count > 0 check keeps an unmatched stop from taking the count below zero. Only the
        // step from 1 to 0 fires background.
        if (startedCount > 0 && --startedCount == 0) {
            for (AppStatusListener listener : listeners) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The current activity is cleared only if the destroyed one is still current, so a newer
        // current activity is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
