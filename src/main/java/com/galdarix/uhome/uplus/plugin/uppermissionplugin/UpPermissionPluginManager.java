/*
 * Holds process-wide permission plugin state in a singleton that is created on first access. The
 * first init sets up logging and installs PermissionProviderImpl. Until init or
 * setPermissionProvider runs, getPermissionProvider returns null. A later setter call replaces
 * whichever provider is installed.
 */
package com.galdarix.uhome.uplus.plugin.uppermissionplugin;

import com.galdarix.uhome.uplus.plugin.uppermissionplugin.impl.PermissionProviderImpl;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.log.UpPermissionPluginLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 权限插件管理类
 */
public class UpPermissionPluginManager {
    PermissionProvider permissionProvider;
    /**
     * Set to true by the first init and never reset, so later init calls do nothing.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);
    private UpPermissionPluginManager() {
    }

    public PermissionProvider getPermissionProvider() {
        return permissionProvider;
    }

    public void setPermissionProvider(PermissionProvider permissionProvider) {
        this.permissionProvider = permissionProvider;
    }

    /**
     * 获取权限插件管理类
     */
    public static UpPermissionPluginManager getInstance(){
        return UpPermissionPluginManager.Singleton.instance;
    }

    /**
     * 初始化相关实例
     */
    public synchronized void init(){
        // compareAndSet lets only the first call initialize, even under concurrent calls; a
        // concurrent caller waits for that first call to finish.
        if(isInit.compareAndSet(false, true)){
            //日志模块
            UpPermissionPluginLog.initialize();
            setPermissionProvider(new PermissionProviderImpl());
        }
    }

    private static final class Singleton {
        /**
         * Built when Singleton is first loaded, which happens on the first getInstance call.
         */
        private static final UpPermissionPluginManager instance = new UpPermissionPluginManager();
    }
}
