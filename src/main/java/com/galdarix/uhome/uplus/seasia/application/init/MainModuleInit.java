/*
 * Startup task that registers a user-domain listener built with the application, configures Glide
 * on a background thread and asks BindSwitchManager to refresh its URL-switch status.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.seasia.application.UserDomainListener;
import com.galdarix.uhome.uplus.seasia.features.abtest.BindSwitchManager;

public class MainModuleInit extends Task {

    public static final String TASK_NAME = "MainModuleInit";
    private Application application;

    public MainModuleInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String picoTaskname) {
        // The listener receives the application so it can act on user-domain events without
        // holding an activity.
        UpUserDomainInjection.provideUserDomain().registerListener(new UserDomainListener(application));
        initGlideConfig(application);
        BindSwitchManager.getInstance().updateNeedSwitchUrlStatus();
    }

    private void initGlideConfig(Application application) {
        // Glide setup runs on AsyncTask's shared thread pool, so run returns without waiting for
        // Glide.init to finish, and the next call below runs at once.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(()->{
            GlideBuilder builder = new GlideBuilder();
            // The disk cache lives in the app's internal cache directory and is capped at 50 *
            // 1024 * 1024 bytes, that is 50 MiB.
            builder.setDiskCache(new InternalCacheDiskCacheFactory(application, 50 * 1024 * 1024));
            Glide.init(application, builder);
        });
    }
}
