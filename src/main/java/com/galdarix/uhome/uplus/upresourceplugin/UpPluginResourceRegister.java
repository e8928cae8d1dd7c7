/*
 * Binds each action name the plugin accepts to the fully qualified name of the class that serves
 * it. It does this by appending sixteen name and class-name pairs to the shared
 * PluginActionManager. Classes are given as plain strings, so nothing at compile time checks that
 * they exist. A renamed or moved action class, or a changed ACTION constant, must be updated here
 * by hand as well.
 */
package com.galdarix.uhome.uplus.upresourceplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpPluginResourceRegister {

    /**
     * This method is static and needs no instance, so plugin setup can call it directly. Each call
     * appends all sixteen pairs again. What a repeated key does is decided by PluginActionManager,
     * not here.
     */
    public static void registerAction() {
        // These first four entries are the list requests and searches. Each comes in a
        // normal-resource form and a device-resource form, and every action name ends in
        // "ForResource".
        PluginActionManager.getInstance().appendActionClassString(
                "requestNormalResListForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpRequestNormalResListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "requestDeviceResListForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpRequestDeviceResListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "searchNormalResListForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpSearchNormalResListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "searchDeviceResListForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpSearchDeviceResListAction");
        // These entries are single-resource lookups by common or device criteria, followed by the
        // whole-list and latest-list queries filtered by type.
        PluginActionManager.getInstance().appendActionClassString(
                "getCommonResForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpGetCommonResAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceResForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpGetDeviceResAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getEntireListForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpGetEntireListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getLatestListForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpGetLatestListAction");
        // These entries are the install and uninstall actions, then install with progress events,
        // then cancelling and resuming a download by task id.
        PluginActionManager.getInstance().appendActionClassString(
                "installForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpInstallResAction");
        PluginActionManager.getInstance().appendActionClassString(
                "uninstallForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpUninstallResAction");
        PluginActionManager.getInstance().appendActionClassString(
                "installWithProgressForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpInstallWithProgressResAction");
        PluginActionManager.getInstance().appendActionClassString(
                "cancelDownloadForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpCancelDownloadAction");
        PluginActionManager.getInstance().appendActionClassString(
                "resumeDownloadForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpResumeDownloadAction");
        // The last three entries are the latest-installed and latest info queries and the report
        // that a resource was loaded.
        PluginActionManager.getInstance().appendActionClassString(
                "getLatestInstalledInfoForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpGetLatestInstallInfoAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getLatestInfoForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpGetLatestInfoAction");
        PluginActionManager.getInstance().appendActionClassString(
                "reportResourceLoadedForResource",
                "com.galdarix.uhome.uplus.upresourceplugin.action.UpReportResourceLoadedAction");

    }
}
