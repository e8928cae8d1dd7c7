/*
 * Process-wide holder for the Bluetooth plugin. It runs one-time setup of logging and of the BLE
 * and classic Bluetooth managers. It also hands out the permission, system-API and adapter
 * providers that actions query. Each provider is created lazily with a default implementation
 * unless a setter has installed another one, and a setter replaces the instance for every later
 * getter call. init and optInit carry separate guards, so each runs its body once, but calling
 * both repeats the setup.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin;

import android.content.Context;

import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothStatusManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.BluetoothAdapterProvider;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.PermissionProvider;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.SystemApiProvider;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl.BluetoothAdapterProviderImpl;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl.PermissionProviderImpl;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.provider.impl.SystemApiProviderImpl;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpBluetoothPluginManager {

    private PermissionProvider permissionProvider;
    private SystemApiProvider systemApiProvider;
    private BluetoothAdapterProvider adapterProvider;

    private AtomicBoolean hasInit = new AtomicBoolean(false);

    private AtomicBoolean hasOptInit = new AtomicBoolean(false);

    private UpBluetoothPluginManager() {

    }

    public void init(Context context) {
        // getAndSet returns the previous flag, so only the first caller sees false and proceeds;
        // later calls return at once. The application context is passed down rather than the
        // caller's context.
        if (hasInit.getAndSet(true)) {
            return;
        }
        Log.initialize();
        BluetoothStatusManager.getInstance().init(context.getApplicationContext());
        BluetoothClassicManager.getInstance().init(context.getApplicationContext());
    }

    public void optInit(Context context) {
        if (hasOptInit.getAndSet(true)) {
            return;
        }
        Log.initialize();
        BluetoothStatusManager.getInstance().init(context.getApplicationContext());
        BluetoothClassicManager.getInstance().init(context.getApplicationContext());
    }

    public PermissionProvider getPermissionProvider() {
        // Setting a provider to null makes the next getter build a fresh default again.
        if (permissionProvider == null) {
            permissionProvider = new PermissionProviderImpl();
        }
        return permissionProvider;
    }

    public void setPermissionProvider(PermissionProvider permissionProvider) {
        this.permissionProvider = permissionProvider;
    }

    public SystemApiProvider getSystemApiProvider() {
        if (systemApiProvider == null) {
            systemApiProvider = new SystemApiProviderImpl();
        }
        return systemApiProvider;
    }

    public void setSystemApiProvider(SystemApiProvider systemApiProvider) {
        this.systemApiProvider = systemApiProvider;
    }

    public BluetoothAdapterProvider getAdapterProvider() {
        if (adapterProvider == null) {
            adapterProvider = new BluetoothAdapterProviderImpl();
        }
        return adapterProvider;
    }

    public void setAdapterProvider(BluetoothAdapterProvider adapterProvider) {
        this.adapterProvider = adapterProvider;
    }

    /**
     * Holder-class idiom: the instance is built when getInstance first touches Singleton, and
     * class initialisation makes that construction happen once.
     */
    private static final class Singleton {
        private static final UpBluetoothPluginManager INSTANCE = new UpBluetoothPluginManager();
    }

    public static UpBluetoothPluginManager getInstance() {
        return Singleton.INSTANCE;
    }
}
