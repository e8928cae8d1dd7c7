/*
 * Tracks the app's activities through the Application lifecycle callbacks to tell when the app
 * moves between foreground and background. Created activities are held by weak reference with
 * their class names, resumed ones in a list whose last entry is the current activity, and a
 * start/stop counter marks the foreground. Returning to the foreground clears the push badge and
 * resumes custom message dispatch; leaving it pauses dispatch. A badge clear requested before push
 * initialization is deferred until UpPushInjection calls onPushInitComplete.
 */
package com.galdarix.uhome.uppush;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galdarix.uhome.uppush.delegate.intercept.impl.CustomMessageInterceptor;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    // 维护存在的Activity
    private WeakHashMap<Activity, String> activityWeakMap = new WeakHashMap<>();
    // 只维护处于前台(resumed)的Activity
    private static LinkedList<Activity> activityList = new LinkedList<>();
    private int activityCount = 0; // 通过onActivityStarted、onActivityStopped计数少于1,app进入了后台,回到前台重新计数
    private boolean needClearBadge;// 是否需要清除Badge

    // 延迟加载的单例持有者
    private static class Singleton {
        /**
         * Built on the first getInstance call; JVM class initialization guarantees a single
         * instance without explicit locking.
         */
        private static final ActivityLifecycle INSTANCE = new ActivityLifecycle();
    }

    private ActivityLifecycle() {

    }

    public static ActivityLifecycle getInstance() {
        return ActivityLifecycle.Singleton.INSTANCE;
    }

    /**
     * Returns the most recently resumed activity that has not yet paused, or null when none is
     * resumed.
     */
    public Activity getCurrentActivity() {
        return activityList.size() != 0 ? activityList.getLast() : null;
    }

    /**
     * 判断是否当前Activity存在
     */
    public boolean isExistActivity(String cls) {
        synchronized (this) {
            // Matches the fully qualified class name stored by onActivityCreated, so cls must be
            // given in that form.
            return (activityWeakMap.containsValue(cls));
        }
    }

    /**
     * 销毁所有的Activity
     */
    public void destroyActivities() {
        synchronized (this) {
            for (Map.Entry<Activity, String> entry : activityWeakMap.entrySet()) {
                if (entry.getKey() != null) {
                    entry.getKey().finish();
                }
            }
            // Cleared right away rather than waiting for onActivityDestroyed for each finished
            // activity.
            activityWeakMap.clear();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstance) {
        if (activity == null) {
            return;
        }
        synchronized (this) {
            activityWeakMap.put(activity, activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // activityCount 初始化为0,只要不在前台就为0
        // push未初始化时记录需要清除badge,待初始化完成后再清除
        if (activityCount <= 0) {
            // The badge is cleared off the main thread; before push is initialized the request is
            // only remembered in needClearBadge.
            if (UpPushInjection.isInitialized()) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    PushCenter.getInstance().setBadge(0);
                });
            } else {
                needClearBadge = true;
            }

            if(activity == null){
                return;
            }

            List<Class> activityList = Settings.getInstance().getSkipResumeActivityClass();
            // 若activity不存在于配置activityList，则需要重新调起
            if(null != activityList && !activityList.contains(activity.getClass())){
                CustomMessageInterceptor.getInstance().resumeDispatch();
            }
        }
        ++activityCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityList.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityList.remove(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Dispatch pauses only when no activity is started or resumed. For example, when A opens B
        // the calls run B started (2), then A stopped (1), so nothing pauses.
        if (--activityCount <= 0&& activityList.isEmpty()) {
            //App退到后台不需要接收自定义消息
            CustomMessageInterceptor.getInstance().pauseDispatch();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            activityWeakMap.remove(activity);
        }
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void onPushInitComplete() {
        //App已在前台但尚未分发消息时
        if (activityCount > 0 && !CustomMessageInterceptor.getInstance().isDisPatchMessage()) {
            //App调起推送开关
            CustomMessageInterceptor.getInstance().resumeDispatch();
        }

        // The flag is reset before the async clear, so each deferral clears the badge at most
        // once.
        if (needClearBadge) {
            needClearBadge = false;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                PushCenter.getInstance().setBadge(0);
            });
        }
    }
}
