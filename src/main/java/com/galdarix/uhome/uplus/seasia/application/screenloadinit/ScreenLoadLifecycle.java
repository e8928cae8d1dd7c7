/*
 * Logs, for each activity, the time from its creation to its first resume. onActivityCreated
 * stores a start time keyed by the instance, and onActivityResumed takes that time out and logs
 * the difference. Destroying an activity before it resumes discards its entry.
 */
package com.galdarix.uhome.uplus.seasia.application.screenloadinit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdarix.uhome.uplus.seasia.baseinit.Log;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Measures how long each screen takes from its creation to its first resume, and logs it.
 */
public class ScreenLoadLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * A WeakHashMap, so an entry does not keep its activity from being garbage-collected.
     */
    private final Map<Activity, Long> createTimes = new WeakHashMap<>();

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // uptimeMillis is monotonic and not moved by wall-clock changes, so the later subtraction
        // cannot go negative.
        createTimes.put(activity, SystemClock.uptimeMillis());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Uses remove, not get, so only the first resume after creation is timed. An activity
        // created at 1000 and resumed at 1350 logs 350 ms, while a later resume finds null and
        // logs nothing.
        Long created = createTimes.remove(activity);
        if (created != null) {
            Log.logger().info("screen {} loaded in {} ms", activity.getClass().getSimpleName(),
                    SystemClock.uptimeMillis() - created);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        createTimes.remove(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
