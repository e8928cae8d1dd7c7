/*
 * Base class for the audio plugin actions. Constructing any of them sets the plugin platform and
 * makes sure the shared providers exist. The two helpers report results through onResult as JSON
 * built by ResultUtil, and success always uses code 000000.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.action

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginManager

abstract class UpAudioPluginAction(pluginPlatform: PluginPlatform) : UpPluginAction() {
    init {
        setPluginPlatform(pluginPlatform)
        UpAudioPluginManager.instance.init()
        setPluginPlatform(pluginPlatform)
    }

    fun invokeSuccessResult(errInfo: String?, data: Any?) {
        onResult(ResultUtil.createJsonResult("000000", errInfo, data))

    }

    fun invokeFailureResult(errCode: String?, errInfo: String?) {
        onResult(ResultUtil.createJsonResult(errCode, errInfo, null))
    }
}
