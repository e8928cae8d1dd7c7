/*
 * Serves as the process-wide entry point that forwards init, start, uninit and startModule to
 * SDKBaseService. init attaches app lifecycle callbacks, and start registers a screen on/off
 * receiver, each on the runtime context. Version queries go to VersionManager. A synchronized list
 * of system listeners is kept for other code to read as a snapshot.
 */
package com.galdarix.uhome.usdk.base.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.AppMonitor;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.service.ScreenMonitor;

import java.util.ArrayList;
import java.util.List;

public class SDKManager {

    /**
     * Holder class: the instance is created on the first getInstance call, and the JVM's
     * class-initialization locking keeps it to one instance across threads.
     */
    private static class SingletonFactory {
        private static SDKManager sInstance = new SDKManager();
    }

    public static SDKManager getInstance() {
        return SDKManager.SingletonFactory.sInstance;
    }

    public static final int IDC_AREA_CHINA = 0x00;
    public static final int IDC_AREA_NORTH_AMERICA = 0x01;
    public static final int IDC_AREA_EUROPE = 0x02;
    public static final int IDC_AREA_SOUTHEAST_ASIA = 0x03;
    public static final int IDC_AREA_CUSTOM = 0x04;

    /**
     * Guarded by this through the synchronized methods below; duplicates are allowed.
     */
    private List<SystemListener> mSystemListeners = new ArrayList<>();

    private SDKManager() {
    }

    /**
     * Lifecycle callbacks are registered before the base service init and whatever init returns,
     * once however often init runs. uninit leaves them registered: a start after a stop does not
     * init again.
     */
    public ErrorConst init() {
        unregisterActivityLifecycle();
        registerActivityLifecycle();
        return SDKBaseService.getInstance().init();
    }

    /**
     * The runtime context must be an Application, or the cast throws; a null context skips
     * registration silently.
     */
    private void registerActivityLifecycle() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            ((Application) context).registerActivityLifecycleCallbacks(AppMonitor.getSingleInstance());
        }
    }

    private void unregisterActivityLifecycle() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            ((Application) context).unregisterActivityLifecycleCallbacks(AppMonitor.getSingleInstance());
        }
    }

    /**
     * Registration errors are only logged, so start still goes on to start the base service when
     * the receiver cannot be attached.
     */
    private void registerReceiver() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            try {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                context.registerReceiver(ScreenMonitor.getSingleInstance(), intentFilter);
            } catch (Exception e) {
                uSDKLogger.e("registerReceiver<%s> exception<%s>", ScreenMonitor.getSingleInstance(), e.getMessage());
            }
        }
    }

    /**
     * Public because neither uninit nor any other method here detaches the receiver, so callers
     * must do it. Android raises an exception for a receiver that is not registered, and that
     * exception is logged here, not thrown.
     */
    public void unregisterReceiver() {
        Context context = SDKRuntime.getInstance().getContext();
        if (context != null) {
            try {
                context.unregisterReceiver(ScreenMonitor.getSingleInstance());
            } catch (Exception e) {
                uSDKLogger.e("unregisterReceiver<%s> exception<%s>", ScreenMonitor.getSingleInstance(), e.getMessage());
            }
        }
    }

    public uSDKError start() {
        registerReceiver();
        return SDKBaseService.getInstance().start();
    }

    /**
     * Only forwards to the base service; the screen receiver and the lifecycle callbacks stay
     * attached.
     */
    public ErrorConst uninit() {
        return SDKBaseService.getInstance().unInit();
    }

    public void startModule(boolean startAtSpecialMode, ISimpleCallback startCallback) {
        SDKBaseService.getInstance().startModule(startAtSpecialMode, startCallback);
    }

    public String getSDKVersion() {
        return VersionManager.getInstance().getSDKVersion();
    }

    public String getReleaseDate() {
        return VersionManager.getInstance().getSDKReleaseDate();
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock while listeners are added or
     * removed.
     */
    public synchronized List<SystemListener> getSystemListeners() {
        return new ArrayList<SystemListener>(mSystemListeners);
    }

    /**
     * Null is ignored, and the same listener added twice is stored twice; each rmSystemListener
     * call removes only the first matching entry.
     */
    public synchronized void addSystemListener(SystemListener systemListener) {
        if (systemListener != null) {
            mSystemListeners.add(systemListener);
        }
    }

    public synchronized void rmSystemListener(SystemListener systemListener) {
        if (systemListener != null) {
            mSystemListeners.remove(systemListener);
        }
    }

}
