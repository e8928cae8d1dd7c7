/*
 * Registers each HTTP plugin action name with PluginActionManager, together with the fully
 * qualified name of the class that handles it. The classes are given as strings, so the action
 * classes are not referenced at compile time. registerAction must run before any of these actions
 * are dispatched by name.
 */
package com.galdarix.uhome.uplus.plugin.uphttp;

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;

public class UpHttpPluginRegister {
    /**
     * The class names are plain strings the compiler does not check, so moving or renaming an
     * action class means editing its string here. Note that "uploadFileWithProgressForHTTP" maps
     * to UploadMediaFilesAction.
     */
    public static void registerAction() {
        PluginActionManager.getInstance().appendActionClassString("domainTransformToIPForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.DomainTransformToIPAction");
        PluginActionManager.getInstance().appendActionClassString("uploadFileForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.file.UploadFileAction");
        PluginActionManager.getInstance().appendActionClassString("uploadFileWithProgressForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.file.UploadMediaFilesAction");
        PluginActionManager.getInstance().appendActionClassString("getForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.request.GetRequestAction");
        PluginActionManager.getInstance().appendActionClassString("getCacheForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.request.GetCacheRequestAction");
        PluginActionManager.getInstance().appendActionClassString("postForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.request.PostRequestAction");
        PluginActionManager.getInstance().appendActionClassString("putForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.request.PutRequestAction");
        PluginActionManager.getInstance().appendActionClassString("deleteForHTTP",
                "com.galdarix.uhome.uplus.plugin.uphttp.action.request.DeleteRequestAction");
    }
}
