/*
 * Tracks whether the screen is on, starting from on, and forwards changes to the system listeners
 * held by SDKManager. onReceive handles screen broadcasts by updating an atomic flag and handing
 * notification to a background task. isScreenOn also polls PowerManager, and when the flag has
 * drifted from the device state it corrects the flag and notifies listeners directly on the
 * calling thread.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.base.api.SDKManager;
import com.galdarix.uhome.usdk.base.api.SystemListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenMonitor extends BroadcastReceiver {

    private static class SingletonFactory {
        private static final ScreenMonitor sInstance = new ScreenMonitor();
    }

    private ScreenMonitor() {
    }

    public static ScreenMonitor getSingleInstance() {
        return SingletonFactory.sInstance;
    }

    /**
     * Starts true, so before any broadcast or poll the screen counts as on.
     */
    private final AtomicBoolean isScreenOn = new AtomicBoolean(true);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        uSDKLogger.d("Monitor: SystemEventReceiver.onReceive " + action);
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            isScreenOn.set(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            isScreenOn.set(false);
        }

        // Listeners are notified for every received action, not only screen on and off; other
        // actions repeat the current value.
        uSDKAsyncTask.execute(this::onScreenStateChanged);
    }

    private void onScreenStateChanged() {
        boolean value = isScreenOn.get();
        for (SystemListener systemListener : SDKManager.getInstance().getSystemListeners()) {
            if (systemListener == null) {
                continue;
            }

            systemListener.onScreenStateChanged(value);
        }
    }

    /**
     * 判断屏幕是否处于点亮状态
     */
    public boolean isScreenOn() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            try {
                PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (manager != null) {
                    boolean interactive = manager.isInteractive();
                    if (interactive != isScreenOn.get()) {
                        uSDKLogger.w("Monitor: fix screen state interactive = %s, isScreenOn = %s", interactive, isScreenOn.get());
                        isScreenOn.set(interactive);
                        onScreenStateChanged();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return isScreenOn.get();
    }

}
