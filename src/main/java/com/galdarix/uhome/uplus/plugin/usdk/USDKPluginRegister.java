/*
 * Maps each plugin action name to the fully qualified name of the action class that handles it, by
 * calling appendActionClassString on the shared PluginActionManager once per pair. The pairs cover
 * FOTA upgrade, sleep and wake-up, BLE subscription, attribute read and write, operation
 * execution, connection status queries, state listeners and a 2D map call. The classes are given
 * as strings, so renaming or moving an action class still compiles but leaves its name here stale.
 * Both must change together.
 */
package com.galdarix.uhome.uplus.plugin.usdk;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class USDKPluginRegister {

    /**
     * Adds every pair in a fixed sequence. Each key should equal the ACTION constant its class
     * returns from getAction, as setUSDKFOTAListenerForUSDKPlugin does for AddFOTAListenerAction
     * and uSDKDeviceSetUpdateDeviceStateListenerPlugin does for
     * AddUpdatePathLinkStateListenerAction. Keys are taken exactly as written, including the
     * spelling uSDKDevic in several of them.
     */
    public static void registerAction() {
        //FOTA
        PluginActionManager.getInstance().appendActionClassString("getFOTAAbilityForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetAbilityAction");

        // AddFOTAListenerAction attaches a device listener and then pushes FOTA status changes
        // through onChangedData, instead of returning a single result.
        PluginActionManager.getInstance().appendActionClassString("setUSDKFOTAListenerForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.AddFOTAListenerAction");

        // Counterpart of the key above; the two keys name separate classes, so each must be kept
        // in step with its own class.
        PluginActionManager.getInstance().appendActionClassString("removeUSDKFOTAListenerForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.RemoveFOTAListenerAction");

        PluginActionManager.getInstance().appendActionClassString("startFOTAForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.StartFOTAAction");

        PluginActionManager.getInstance().appendActionClassString("getFOTAStatusForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetFOTAStatusAction");

        PluginActionManager.getInstance().appendActionClassString("userConfirmFOTAForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.UserConfirmFOTAAction");

        //独立休眠
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceEnterSleepModePlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.EnterSleepModeAction");

        //唤醒
        PluginActionManager.getInstance().appendActionClassString("uSDKDevicWakeUpV2Plugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.WakeUpV2Action");

        //订阅BLE蓝牙
        PluginActionManager.getInstance().appendActionClassString("uSDKDevicSubscribeBLEPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.SubscribeBLEAction");

        //取消订阅BLE蓝牙
        PluginActionManager.getInstance().appendActionClassString("uSDKDevicUnsubscribeBLEPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.UnsubscribeBLEAction");

        //设备属性写操作
        PluginActionManager.getInstance().appendActionClassString("uSDKDevicWriteAttributePlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.WriteAttributeAction");

        //设备读操作
        PluginActionManager.getInstance().appendActionClassString("uSDKDevicReadAttributePlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.ReadAttributeAction");

        //执行操作
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceExecOperationPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.ExecOperationAction");

        //本地连接状态
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceGetLocalStatusForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetLocalStatusAction");

        //云端连接状态
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceGetRemoteStatusForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetRemoteStatusAction");

        //蓝牙状态
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceGetBleStatusForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetBleStatusAction");
        //设备状态插件
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceSetUpdateDeviceStateListenerPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.AddUpdatePathLinkStateListenerAction");

        //移除设备状态插件
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceRemoveUpdateDeviceStateListenerPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.RemoveUpdatePathLinkStateListenerAction");

        //2D地图接口
        PluginActionManager.getInstance().appendActionClassString("MapBeautifyTransformForSCSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetMap2DForDeviceAction");



        //设备获取wifi连接状态
        PluginActionManager.getInstance().appendActionClassString("uSDKDeviceGetWifiStatusForUSDKPlugin",
            "com.galdarix.uhome.uplus.plugin.usdk.action.GetWifiStatusAction");


    }
}
