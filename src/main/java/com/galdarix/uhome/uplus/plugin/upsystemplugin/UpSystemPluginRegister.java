/*
 * Registers the system plugin's actions with PluginActionManager. registerAction pairs each public
 * action name with the fully qualified name of the class that handles it.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

/**
 * 功能地平台方法名称与类名映射关系
 */
public class UpSystemPluginRegister {
    /**
     * Each call adds one name-to-class pair. The classes appear only as strings, so renaming or
     * moving an action class still compiles but leaves its entry pointing at a class name that no
     * longer exists. Update the matching string whenever a class moves.
     */
    public static void registerAction() {


        /**
         创建桌面快捷方式
         */
        PluginActionManager.getInstance().appendActionClassString(
                "createDesktopShortcutForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.DesktopShortcutAction"
        );


        /**
         获取剪切板
         */
        PluginActionManager.getInstance().appendActionClassString(
                "getClipboardForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.GetClipboardAction"
        );

        /**
         键盘监听
         */
        PluginActionManager.getInstance().appendActionClassString(
                "addKeyboardSubscriptionForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.AddKeyboardListenerAction"
        );
        // The keyboard subscription has separate action names and classes for adding and for
        // cancelling.
        PluginActionManager.getInstance().appendActionClassString(
                "cancelKeyboardSubscriptionForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.CancelKeyboardListenerAction"
        );

        /**
         暗黑模式
         */
        PluginActionManager.getInstance().appendActionClassString(
                "getUserInterfaceStyleForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.GetUserInterfaceStyleAction"
        );
        // Subscribing to light and dark theme changes is registered here, and its cancellation is
        // registered directly after it.
        PluginActionManager.getInstance().appendActionClassString(
                "addUserInterfaceStyleSubscriptionForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.AddUserInterfaceStyleListenerAction"
        );
        PluginActionManager.getInstance().appendActionClassString(
                "cancelUserInterfaceStyleSubscriptionForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.CancelUserInterfaceStyleListenerAction"
        );

        // Names are stored exactly as written, and their suffixes vary across this list:
        // ForAction, ForSystem, Action or none. Callers must use each string exactly as given.
        PluginActionManager.getInstance().appendActionClassString(
                "preventLockScreenForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.PreventLockScreenAction"
        );
        PluginActionManager.getInstance().appendActionClassString(
                "setScreenSecureForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.ScreenSecureAction"
        );

        PluginActionManager.getInstance().appendActionClassString(
                "setClipboardForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.SetClipboardAction"
        );

        PluginActionManager.getInstance().appendActionClassString(
                "getStatusBarHeightForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.StatusBarHeightAction"
        );

        // This name ends in ForSystem, unlike the ForAction names above it.
        PluginActionManager.getInstance().appendActionClassString(
                "checkAppInstallForSystem",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.CheckAppInstallAction"
        );


        // The large-screen and fold check names end in Action rather than ForAction.
        PluginActionManager.getInstance().appendActionClassString(
                "checkIsLargeScreenAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.CheckIsLargeScreenAction"
        );

        PluginActionManager.getInstance().appendActionClassString(
                "checkFoldDeviceAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.CheckFoldDeviceAction"
        );

        PluginActionManager.getInstance().appendActionClassString(
                "setStatusBarStyleForSystem",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.StatusBarStyleAction"
        );

        // Registered with a leading capital letter, unlike every other name here.
        PluginActionManager.getInstance().appendActionClassString(
                "ImpactFeedBackForSystem",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.UpImpactFeedbackAction"
        );

        PluginActionManager.getInstance().appendActionClassString(
                "setScreenBrightnessForAction",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.SetScreenBrightnessAction"
        );

        // Registered under the bare name getScreenState, with no suffix.
        PluginActionManager.getInstance().appendActionClassString(
                "getScreenState",
                "com.galdarix.uhome.uplus.plugin.upsystemplugin.action.GetScreenStateAction"
        );

    }
}
