/*
 * Registers four action names with the shared PluginActionManager, each mapped to the class name
 * of its handler, so the framework can resolve a call by name; where the handler class is shown,
 * the name matches its ACTION_NAME constant.
 */
package com.galdarix.uhome.uplus.plugin.upalbumplugin;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpAlbumPluginRegister {
  public static void registerAction() {
    PluginActionManager manager = PluginActionManager.getInstance();
    // 注册Action
    manager.appendActionClassString(
        "imagePickerForAlbumPlugin", "com.galdarix.uhome.uplus.plugin.upalbumplugin.action.UpImagePicker");
    manager.appendActionClassString(
        "fileToBase64ForAlbumPlugin", "com.galdarix.uhome.uplus.plugin.upalbumplugin.action.UpFileToBase64");
    manager.appendActionClassString(
        "saveImagesForAlbumPlugin", "com.galdarix.uhome.uplus.plugin.upalbumplugin.action.UpSaveImagesAction");
    manager.appendActionClassString(
        "openCameraForAlbumPlugin", "com.galdarix.uhome.uplus.plugin.upalbumplugin.action.UpOpenCameraAction");
  }
}
