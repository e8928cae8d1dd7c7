/*
 * Startup task that brings up the hybrid web container. It initializes the HainerInjection
 * singleton with the application, then logs through the local debug helper and turns on HTTP page
 * loading in storage. It then has the container prepare its bridge script and route config from
 * config-file resources, and installs a creator for compatibility plugins. Every later step goes
 * through the same singleton, so initialize must stay the first call.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager;
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection;
import com.galdarix.uhome.uplus.lite.hainer.browse.WebView;
import com.galdarix.uhome.uplus.lite.hainer.business.compat.CompatPlugin;
import com.galdarix.uhome.uplus.lite.hainer.business.compat.CompatPluginCreator;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.seasia.nebula.CompatPluginImpl;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

public class HainerModuleInit extends Task {
    public static final String TASK_NAME = "HainerModuleInit";
    private Application application;
    public HainerModuleInit(Context mContext) {
        super(TASK_NAME);
        // The cast throws ClassCastException unless the context passed in is an Application.
        application = (Application)mContext;
    }
    @Override
    protected void run(String name) {
        HainerInjection.Companion.getInstance().initialize(application);
        HainerModuleInitLancet.debug(TASK_NAME, "Hainer init success");
        // Written as true on every run, so the flag is on once this task has run.
        UpStorageInjection.INSTANCE.getStorage().putBooleanValue("container_load_http_page_enable", true );
        HainerInjection.Companion.getInstance().prepareJsFile(UpResourceType.CONFIG_FILE, "androidHainerBridge");
        HainerInjection.Companion.getInstance().prepareConfigRoute(UpResourceType.CONFIG_FILE, "androidHainerRouteConfig");
        HainerInjection.Companion.getInstance().setCreator(new CompatPluginCreator() {
            @Override
            public CompatPlugin createCompatPlugin(WebView webView, ContainerPluginManager.MessageSender messageSender) {
                return new CompatPluginImpl(webView, messageSender);
            }
        });
        
    }
}
