/*
 * Startup task that configures the Hainer web container through one HainerInjection singleton,
 * which is initialized with the Application before anything else. It stores a flag that allows
 * HTTP pages to load, prepares the bridge script and the route config, and installs a creator that
 * makes a CompatPluginImpl for each WebView. Last, it turns off the network check when a container
 * is created.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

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

public class HainerModulePreInit extends Task {
    public static final String TASK_NAME = "HainerModulePreInit";
    private Application application;
    public HainerModulePreInit(Context context) {
        super(TASK_NAME);
        // Throws ClassCastException unless the given Context is the Application.
        this.application = (Application) context;
    }

    @Override
    protected void run(String taskName) {
        HainerInjection.Companion.getInstance().initialize(application);
        // 默认支持 http ,可通过此开关控制是否加载http
        UpStorageInjection.INSTANCE
                .getStorage().putBooleanValue("container_load_http_page_enable", true);
        // Both the bridge script and the route config are looked up by name as CONFIG_FILE
        // resources.
        HainerInjection.Companion.getInstance().prepareJsFile(UpResourceType.CONFIG_FILE, "androidHainerBridge");
        HainerInjection.Companion.getInstance().prepareConfigRoute(UpResourceType.CONFIG_FILE, "androidHainerRouteConfig");
        // Each call builds a new CompatPluginImpl bound to the given WebView and sender, so
        // containers do not share plugin instances.
        HainerInjection.Companion.getInstance().setCreator(new CompatPluginCreator() {
            @Override
            public CompatPlugin createCompatPlugin(WebView webView, ContainerPluginManager.MessageSender messageSender) {
                return new CompatPluginImpl(webView, messageSender);
            }
        });
        HainerInjection.Companion.getInstance().setCheckNetworkWhenContainerCreate(false);
    }
}
