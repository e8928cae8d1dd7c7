/*
 * Holds the process-wide DeviceSettingProvider that plugin actions call. init must run before
 * getDeviceSettingProvider is used, since the provider stays null until init or
 * setDeviceSettingProvider supplies one; the action base class calls init from its constructor for
 * this reason.
 */
package com.galdarix.uhome.updevicesettingplugin.plugin;

import com.galdarix.uhome.updevicesettingplugin.DeviceSettingManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpDeviceSettingPluginManager {

    private AtomicBoolean isInit = new AtomicBoolean(false);

    private DeviceSettingProvider deviceSettingProvider;

    public DeviceSettingProvider getDeviceSettingProvider() {
        return deviceSettingProvider;
    }

    public void setDeviceSettingProvider(DeviceSettingProvider deviceSettingProvider) {
        this.deviceSettingProvider = deviceSettingProvider;
    }

    public static UpDeviceSettingPluginManager getInstance() {
        return UpDeviceSettingPluginManager.Singleton.instance;
    }

    public void init() {
        // Only the first caller flips the flag and runs setup; later calls return at once.
        if (isInit.compareAndSet(false, true)) {
            DeviceSettingManager.getInstance().init();
            setDeviceSettingProvider(new DeviceSettingProviderImpl());
        }
    }

    private static final class Singleton {
        private static final UpDeviceSettingPluginManager instance = new UpDeviceSettingPluginManager();
    }

    private UpDeviceSettingPluginManager() {
    }
}
