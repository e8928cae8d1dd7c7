/*
 * Delivers callbacks from a lazily created singleton, either to an executor set by the application
 * or to the main looper through a Handler. post prefers the app executor unless told otherwise,
 * while post2UI always uses the main thread.
 */
package com.galdarix.library.common.thread;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.Executor;

/**
 * 通用UI在通道类
 * 算做一个静态常量
 * 感知外界应用 在执行 回到主线程中
 */
public class UIPoster {
    private short sn = 0;
    private UIPoster() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private static class SingletonFactory {
        private static UIPoster sInstance = new UIPoster();
    }

    public static UIPoster getInstance() {
        return SingletonFactory.sInstance;
    }

    public void post(Runnable task) {
        post(task, true);
    }

    public void post(Runnable task, boolean isEnable2App) {
        if (task == null) {
            return;
        }

        Executor appExecutor = mExecutor;
        if (isEnable2App && appExecutor != null) {
            // Logs on the first app-executor post and then on every 32nd one. sn starts at 0, is
            // reset to 1, and counts up to 32, where its low five bits are zero again.
            if ((sn++ & 0x1F) == 0) {
                sn = 1; // 重置为下次输出
                uSDKLogger.d("post runnable toAppExecutor");
            }
            appExecutor.execute(task);
        } else {
            mHandler.post(task);
        }
    }

    private Handler mHandler;
    private Executor mExecutor;

    public void post2UI(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mHandler.post(runnable);
    }

    public void destroy() {
        // Removes only pending Handler posts; tasks already given to the app executor are
        // unaffected.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置 回调派发到应用的执行器，为 null 时回到主线程
     */
    public void setToAppExecutor(Executor gotExecutor) {
        uSDKLogger.w("setToAppExecutor executor<%s>",
                gotExecutor == null? "null" : gotExecutor.getClass().getName());
        this.mExecutor = gotExecutor;
    }
}
