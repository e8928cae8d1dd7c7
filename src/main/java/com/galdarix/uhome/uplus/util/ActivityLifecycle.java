/*
 * Application-wide lifecycle listener that tracks a stack of live activities, the currently
 * resumed activity, a count of started activities and a resumed flag. Activities are pushed on
 * create and removed on destroy, and on resume every entry above the resumed activity is dropped.
 * The started count drives local broadcasts: going from zero to one sends AppResume (except on the
 * first start after launch), and falling back to zero sends AppPause. The singleton only sees
 * these events once it is registered as the Application's ActivityLifecycleCallbacks.
 */
package com.galdarix.uhome.uplus.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * description: 跟踪各个activity的生命周期和activity栈
 */

public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ActivityLifecycle instance;
    /**
     * Activities between onStart and onStop; zero means no activity is visible.
     */
    private int mActivityCount = 0;
    /**
     * Weak, so tracking the current activity does not keep it alive; null while no activity is
     * resumed.
     */
    private WeakReference<Activity> currentActivity = null;
    /**
     * Static and holding strong references, so an activity stays listed until onActivityDestroyed,
     * onActivityResumed or a destroy method removes it.
     */
    private static final Stack<Activity> mActivityStack = new Stack<>();
    private Class mainClass = null;
    private boolean isTopApp = false;

    /**
     * Lets the first start after process launch pass without an AppResume broadcast.
     */
    private boolean isFirstIn = true;

    private ActivityLifecycle() {
    }

    public static ActivityLifecycle getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycle();
        }

        return instance;
    }

    public Activity getCurrentActivity() {
        if (currentActivity == null) {
            return null;
        }

        return currentActivity.get();
    }

    public void setMainActivityClass(Class<?> clazz) {
        this.mainClass = clazz;
    }

    /**
     * True only when a non-finishing instance of mainClass or a subclass is on the stack; false
     * when no class has been set.
     */
    public boolean isMainActivityExist() {
        if (mainClass == null) {
            return false;
        }

        boolean result = false;
        int size = mActivityStack.size();
        for (int i = 0; i < size; i++) {
            Activity activity = mActivityStack.get(i);
            if (activity != null){
                if (mainClass.isInstance(activity)){
                    if (!activity.isFinishing()){
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 结束栈中所有activity
     */
    public void destroyActivities() {
        // Each popped activity is finished; its later onActivityDestroyed finds nothing to remove,
        // since the entry is already gone.
        synchronized (ActivityLifecycle.this) {
            while (!mActivityStack.isEmpty()){
                Activity activity = mActivityStack.pop();
                if (activity != null){
                    activity.finish();
                }
            }
            mActivityStack.clear();
        }
    }

    /**
     * 结束列表中类型以外的其他activity
     */
    public void destroyOtherActivities(List<Class<?>> classList) {
        // Matching uses the exact class, so subclasses of listed classes are finished; a null list
        // finishes everything, and survivors keep their original order.
        synchronized (ActivityLifecycle.this){
            List<Activity> copyList = new ArrayList<>();
            for (Activity activity : mActivityStack){
                if (activity != null){
                    //保留列表中类型的activity
                    if (classList != null && classList.contains(activity.getClass())){
                        copyList.add(activity);
                    } else{
                        activity.finish();
                    }
                }
            }

            mActivityStack.clear();
            mActivityStack.addAll(copyList);
        }
    }

    /**
     * Returns the live stack itself, so any change a caller makes changes this tracker's state.
     */
    public Stack<Activity> getActivityStack(){
        return mActivityStack;
    }

    public boolean isTopApp(){
        return isTopApp;
    }


    /**
     * Called when the Activity calls {@link Activity#onCreate super.onCreate()}.
     *
     * @param activity The Activity whose state is being restored.
     * @param savedInstanceState The previously saved state.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity != null) {
            synchronized (ActivityLifecycle.this) {
                mActivityStack.add(activity);
            }
        }
    }

    /**
     * Called when the Activity calls {@link Activity#onStart super.onStart()}.
     *
     * @param activity The Activity that is starting.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // A count of zero here means a return from the background; on the first start after launch
        // only isFirstIn is cleared.
        if (mActivityCount == 0) {
            if (isFirstIn) {
                isFirstIn = false;
            } else {
                notifyForeground(activity);
            }
        }
        mActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isTopApp = true;
        currentActivity = new WeakReference<>(activity);

        //移除栈中位于当前activity之上的activity
        int index = -1;
        int len = mActivityStack.size();
        // Each pass repeats the same indexOf, so index ends as the activity's position, or -1 when
        // the stack is empty or lacks it.
        for (int i = 0; i < len; ++i) {
            index = mActivityStack.indexOf(activity);
        }
        if (index >= 0) {
            // Removes from the top down, e.g. stack [A,B,C] with A resumed (index 0, len 3)
            // removes positions 2 then 1, leaving [A].
            for (int i = len - 1; i > index; --i) {
                mActivityStack.remove(i);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Tracks the resumed state, not visibility, so it is briefly false between one activity's
        // pause and the next one's resume.
        isTopApp = false;
        // Clears the reference only if the pausing activity is the one recorded, so a pause from
        // another activity leaves it in place.
        if (currentActivity != null && currentActivity.get() != null
                && currentActivity.get().equals(activity)) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivityCount--;
        // Zero after a stop means no activity is started any more, which is when AppPause goes
        // out.
        if (mActivityCount == 0) {
            notifyBackground(activity);
        }
    }

    public boolean isForeground() {
        return mActivityCount > 0;
    }

    /**
     * Both notifications go through LocalBroadcastManager on the same action, so only receivers in
     * this process see them; the messageName extra tells AppResume from AppPause.
     */
    private void notifyForeground(Activity activity) {
        Intent messageIntent = new Intent();
        //action
        messageIntent.setAction("com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE");
        //name
        messageIntent.putExtra("messageName", "AppResume");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(messageIntent);
    }

    private void notifyBackground(Activity activity) {
        Intent messageIntent = new Intent();
        //action
        messageIntent.setAction("com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE");
        //name
        messageIntent.putExtra("messageName", "AppPause");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(messageIntent);
    }

    /**
     * Called when the Activity calls {@link Activity#onSaveInstanceState
     * Activity.onSaveInstanceState()}.
     *
     * @param activity The Activity whose state is being saved.
     * @param outState The bundle to which the state should be saved.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Called when the Activity calls {@link Activity#onDestroy super.onDestroy()}.
     *
     * @param activity The Activity being destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityLifecycle.this) {
            // Removes by equals; entries already dropped by onActivityResumed or a destroy method
            // are simply not found.
            mActivityStack.remove(activity);
        }
    }
}
