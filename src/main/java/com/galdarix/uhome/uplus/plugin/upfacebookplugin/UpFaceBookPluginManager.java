/*
 * Holds the plugin's process-wide state: one lazily created instance that owns the AuthProvider
 * used by the login action. init must run before that provider is read. It starts the plugin
 * logger and installs AuthProviderImpl, and it does this only on its first call.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin;

import com.galdarix.uhome.uplus.plugin.upfacebookplugin.impl.AuthProviderImpl;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.log.UpFbPluginLog;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.provider.AuthProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpFaceBookPluginManager {

    private UpFaceBookPluginManager(){}

    public static UpFaceBookPluginManager getInstance(){
        return Singleton.instance;
    }

    public AuthProvider getAuthProvider() {
        return authProvider;
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    private AuthProvider authProvider;

    //是否初始化
    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * The compare-and-set turns every call after the first into a no-op. A provider set through
     * setAuthProvider before the first init is replaced, while one set afterwards is kept.
     */
    public synchronized void init() {
        if (!isInit.compareAndSet(false, true)) {
            return;
        }
        UpFbPluginLog.initialize();
        UpFbPluginLog.logger().info("UpFaceBookPluginManager init");
        setAuthProvider(new AuthProviderImpl());
    }

    /**
     * Holder class: the instance is built when getInstance first touches it, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static final class Singleton {
        private static final UpFaceBookPluginManager instance = new UpFaceBookPluginManager();
    }
}
