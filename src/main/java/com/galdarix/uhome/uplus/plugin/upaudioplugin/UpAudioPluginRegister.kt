/*
 * Registers the plugin's five action names with the shared PluginActionManager, each paired with
 * the fully qualified class that handles it. The classes are given as strings, so the compiler
 * does not catch a renamed or moved action class. The name startRecordAudioForPlugin is the same
 * string that UpStartRecordAudioAction returns from getAction.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin

import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager

object UpAudioPluginRegister {
    /**
     * 注册
     */
    fun registerAction() {
        val instance = PluginActionManager.getInstance()
        instance
            .appendActionClassString(
                "startRecordAudioForPlugin",
                "com.galdarix.uhome.uplus.plugin.upaudioplugin.action.UpStartRecordAudioAction"
            )
        instance
            .appendActionClassString(
                "stopRecordAudioForPlugin",
                "com.galdarix.uhome.uplus.plugin.upaudioplugin.action.UpStopRecordAudioAction"
            )
        instance
            .appendActionClassString(
                "playAudioForPlugin",
                "com.galdarix.uhome.uplus.plugin.upaudioplugin.action.UpPlayAudioAction"
            )
        instance
            .appendActionClassString(
                "pauseAudioForPlugin",
                "com.galdarix.uhome.uplus.plugin.upaudioplugin.action.UpPauseAudioAction"
            )
        instance
            .appendActionClassString(
                "getAudioFileAttrForPlugin",
                "com.galdarix.uhome.uplus.plugin.upaudioplugin.action.UpGetAudioFileAttrAction"
            )
    }
}
