/*
 * Adds the WiFi plugin's action names to the shared PluginActionManager, mapping each name to the
 * fully qualified name of its action class. There are thirteen names but only twelve distinct
 * classes, because two names share one implementation.
 */
package com.galdarix.uhome.uplus.plugin.upwifiplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpWifiPluginRegister {

    /**
     * Class names are plain strings, so neither a renamed class nor a mistyped name is caught at
     * compile time.
     */
    public static void registerAction() {
        // Every name ends in "ForWifiPlugin" except getWifiInfoForNotCheckWiFi and
        // getWifiInfoWithNewMethod, so callers must send these exact strings.
        PluginActionManager.getInstance().appendActionClassString("getWifiInfoForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.UpGetConnectWifiInfo");
        PluginActionManager.getInstance().appendActionClassString("getWifiInfoForNotCheckWiFi", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.UpGetConnectWifiInfoNotCheckWifi");
        // getWifiInfoWithNewMethod 与 getWifiInfoForNotCheckWiFi 使用同一个实现类
        PluginActionManager.getInstance().appendActionClassString("getWifiInfoWithNewMethod", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.UpGetConnectWifiInfoNotCheckWifi");
        PluginActionManager.getInstance().appendActionClassString("jumpSettingForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.UpJumpWifiSettingPage");
        PluginActionManager.getInstance().appendActionClassString("scanWifiInfoForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.UpScanWifiList");
        PluginActionManager.getInstance().appendActionClassString("connectWiFiForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.ConnectWiFi");
        PluginActionManager.getInstance().appendActionClassString("switchEnableForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.SwitchEnable");
        PluginActionManager.getInstance().appendActionClassString("turnOnSwitchForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.TurnOnSwitch");
        PluginActionManager.getInstance().appendActionClassString("captivePortalWifiForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.CaptivePortalWifi");
        PluginActionManager.getInstance().appendActionClassString("jumpBleSettingForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.JumpBleSetting");
        PluginActionManager.getInstance().appendActionClassString("disconnectWifiForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.DisconnectWiFi");
        // forceUseWifiNet and recoverDefaultNet are registered as two separate actions, each with
        // its own class.
        PluginActionManager.getInstance().appendActionClassString("forceUseWifiNetForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.ForceUseWifiNet");
        PluginActionManager.getInstance().appendActionClassString("recoverDefaultNetForWifiPlugin", "com.galdarix.uhome.uplus.plugin.upwifiplugin.action.RecoverDefaultNet");
    }
}
