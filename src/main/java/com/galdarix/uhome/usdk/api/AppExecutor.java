/*
 * Runs each submitted task on an application-supplied executor once one has been set, and
 * otherwise posts it through UIPoster. A single shared instance is created eagerly by the nested
 * holder class and returned by both getInstance methods.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;

import java.util.concurrent.Executor;

public class AppExecutor implements Executor {

    public static class SingletonHolder {
        public static final AppExecutor INSTANCE = new AppExecutor();

        public static AppExecutor getInstance() {
            return INSTANCE;
        }
    }

    public Executor appExecutor;

    public static AppExecutor getInstance() {
        return SingletonHolder.getInstance();
    }

    public AppExecutor() { }

    public void setAppExecutor(Executor executor) {
        uSDKLogger.d("setToAppExecutor to " + executor);
        this.appExecutor = executor;
    }

    @Override
    public void execute(Runnable command) {
        // The field is read once into a local, so the null check and the execute call use the same
        // executor reference even if setAppExecutor runs in between.
        Executor executor = appExecutor;
        if (executor == null) {
            UIPoster.getInstance().post(command);
        } else {
            executor.execute(command);
        }
    }
}
