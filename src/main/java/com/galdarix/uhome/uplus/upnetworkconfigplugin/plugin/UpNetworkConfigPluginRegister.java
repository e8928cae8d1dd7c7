/*
 * Maps each bridge action name to the fully qualified class name of the action that handles it, by
 * appending pairs to the shared PluginActionManager. The mapping exists only once registerAction
 * has run. The names here match the ACTION_NAME constants of the action classes, for example
 * StartBleScanForNetworkConfigPlugin in StartBleScanAction and
 * AddNetworkConnectChangeListenerForNetworkConfigPlugin in AddNetworkConnectChangeListenerAction.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpNetworkConfigPluginRegister {

    /**
     * Registers seventeen pairs, all as plain strings, so no action class is loaded here. The
     * compiler does not check these strings against the classes, so renaming an action class or
     * moving its package needs a matching edit in this method.
     */
    public static void registerAction() {
        // Action name first, then class name. What a repeated action name does is up to
        // PluginActionManager, so each name here must stay distinct.
        PluginActionManager.getInstance().appendActionClassString("TurnOnSwitchForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.TurnOnSwitchAction");
        PluginActionManager.getInstance().appendActionClassString("IsSwitchEnableForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.IsSwitchEnableAction");
        PluginActionManager.getInstance().appendActionClassString("SetWiFiInfoForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.SetWiFiInfoAction");
        PluginActionManager.getInstance().appendActionClassString("JumpToSettingPageForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.JumpToSettingPageAction");
        PluginActionManager.getInstance().appendActionClassString("ConnectWiFiForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.ConnectWiFiAction");
        PluginActionManager.getInstance().appendActionClassString("GetNetworkConfigurableInfoForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.GetNetworkConfigurableInfoAction");
        PluginActionManager.getInstance().appendActionClassString("GetWiFiListForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.GetWiFiListAction");
        PluginActionManager.getInstance().appendActionClassString("IsDeviceHotspotForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.IsDeviceHotspotAction");
        // Start and stop are separate actions. StartBleScanAction subscribes under the caller's
        // event name and starts the scan only on a new subscription.
        PluginActionManager.getInstance().appendActionClassString("StartBleScanForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.StartBleScanAction");
        PluginActionManager.getInstance().appendActionClassString("StopBleScanForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.StopBleScanAction");
        PluginActionManager.getInstance().appendActionClassString("GetRouterIPAddressForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.GetRouterIPAddressAction");
        PluginActionManager.getInstance().appendActionClassString("IsNetworkConnectedForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.IsNetworkConnectedAction");
        PluginActionManager.getInstance().appendActionClassString("PingIpAddressForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.PingIpAddressAction");
        // Add and remove are registered as a pair. The add action subscribes under the caller's
        // event name and registers itself with the provider.
        PluginActionManager.getInstance().appendActionClassString("AddNetworkConnectChangeListenerForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.AddNetworkConnectChangeListenerAction");
        PluginActionManager.getInstance().appendActionClassString("RemoveNetworkConnectChangeListenerForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.RemoveNetworkConnectChangeListenerAction");
        //获取wifi扫描的结果缓存列表
        PluginActionManager.getInstance().appendActionClassString("GetCacheWiFiListForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.GetCacheWiFiListAction");
        //获取配置的路由器信息
        PluginActionManager.getInstance().appendActionClassString("GetConfigRouterInfoForNetworkConfigPlugin", "com.galdarix.uhome.uplus.upnetworkconfigplugin.plugin.action.GetConfigRouterInfoAction");
    }
}
