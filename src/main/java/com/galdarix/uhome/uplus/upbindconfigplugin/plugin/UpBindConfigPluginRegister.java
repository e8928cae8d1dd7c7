/*
 * Fills the plugin framework's action table by mapping each action name string to the fully
 * qualified name of the class that handles it. The names are plain strings, so the compiler does
 * not check them: renaming or moving an action class, or changing its ACTION_NAME, needs a
 * matching edit here. The name must equal the class's ACTION_NAME. For example,
 * "BindDeviceByCameraScanForBindConfigPlugin" is the ACTION_NAME of
 * BindDeviceByCameraScanQRCodeAction. Some action names do not follow their class names, such as
 * BindDeviceWithoutWiFiForBindConfigPlugin, which maps to BindDiscoverDeviceWithoutWiFiAction.
 * Each call appends to the shared PluginActionManager singleton, so the mapping must be registered
 * before the framework dispatches any of these actions.
 */
package com.galdarix.uhome.uplus.upbindconfigplugin.plugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpBindConfigPluginRegister {
    /**
     * 插件注册，Action与ActionClass映射
     */
    public static void registerAction() {
        // Each entry pairs the string a caller sends as the action with the class name that
        // handles it.
        PluginActionManager.getInstance().appendActionClassString("BindDiscoverDeviceWithWiFiForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.BindDiscoverDeviceWithWiFiAction");
        // The action says BindDeviceWithoutWiFi but the class is
        // BindDiscoverDeviceWithoutWiFiAction; keep that exact class name when editing.
        PluginActionManager.getInstance().appendActionClassString("BindDeviceWithoutWiFiForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.BindDiscoverDeviceWithoutWiFiAction");
        PluginActionManager.getInstance().appendActionClassString("UpdateRouterInfoForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.UpdateRouterInfoAction");
        PluginActionManager.getInstance().appendActionClassString("BindSlaveDevicesForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.BindSlaveDevicesAction");
        PluginActionManager.getInstance().appendActionClassString("StopBindSlaveDevicesForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.StopBindSlaveDevicesAction");
        PluginActionManager.getInstance().appendActionClassString("BindDeviceByCameraScanForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.BindDeviceByCameraScanQRCodeAction");
        PluginActionManager.getInstance().appendActionClassString("BindDeviceWithBleForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.BindDeviceWithBleAction");
        PluginActionManager.getInstance().appendActionClassString("BindDeviceByQRCodeForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.BindDeviceByQRCodeAction");
        PluginActionManager.getInstance().appendActionClassString("GetBindUserPhoneNumSuffixForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.GetBindUserPhoneNumSuffixAction");
        PluginActionManager.getInstance().appendActionClassString("StartQCBindForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.StartQCBindAction");
        PluginActionManager.getInstance().appendActionClassString("RetryQCBindForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.RetryQCBindAction");
        PluginActionManager.getInstance().appendActionClassString("StopQCBindForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.StopQCBindAction");
        // Here the action string is the same text as the class's simple name.
        PluginActionManager.getInstance().appendActionClassString("ConfigQCBindForBindConfigPlugin",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.ConfigQCBindForBindConfigPlugin");
        // This action name starts with a lowercase letter and lacks the ForBindConfigPlugin
        // suffix, so callers must send it exactly as written.
        PluginActionManager.getInstance().appendActionClassString("startQCBindForBind",
                "com.galdarix.uhome.uplus.upbindconfigplugin.plugin.action.StartQCBindForBind");
    }
}
