/*
 * Pauses the MediaPlayerProvider held by UpAudioPluginManager, the same player UpPlayAudioAction
 * starts. The success or failure answer depends only on that player's current state.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.action

import android.app.Activity
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginManager
import org.json.JSONObject

/**
 * "pauseAudioForPlugin": pauses the playing recording; nothing playing is an invalid operation.
 */
class UpPauseAudioAction(pluginPlatform: PluginPlatform) : UpAudioPluginAction(pluginPlatform) {

    override fun execute(pluginUnid: String, arguments: JSONObject, activity: Activity) {
        super.execute(pluginUnid, arguments, activity)
        val player = UpAudioPluginManager.instance.mediaPlayerProvider
        // Both a missing player and an idle one answer 000001, so a second pause in a row fails.
        if (player == null || !player.isPlaying) {
            invokeFailureResult("000001", "操作无效-未在播放")
            return
        }
        // The player's own pause checks isPlaying again, so a state change in between does no
        // harm.
        player.pause()
        invokeSuccessResult("暂停成功", null)
    }

    override fun getAction(): String {
        return ACTION_NAME
    }

    companion object {
        const val ACTION_NAME = "pauseAudioForPlugin"
    }
}
