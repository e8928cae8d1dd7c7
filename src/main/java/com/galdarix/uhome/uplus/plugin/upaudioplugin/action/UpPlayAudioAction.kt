/*
 * Starts playback for "playAudioForPlugin". The checks run in order: recorder state, then the name
 * and file existence through audioFileProvider, then play on mediaPlayerProvider. The played path
 * comes from createAudioFile, the same mapping the existence check uses, and any exception during
 * playback setup is answered as a failure.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.action

import android.app.Activity
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginManager
import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import org.json.JSONObject

/**
 * "playAudioForPlugin": plays the recording "fileName"; not while recording, and an unknown
 * file is an invalid parameter.
 */
class UpPlayAudioAction(pluginPlatform: PluginPlatform) : UpAudioPluginAction(pluginPlatform) {

    override fun execute(pluginUnid: String, arguments: JSONObject, activity: Activity) {
        super.execute(pluginUnid, arguments, activity)
        val manager = UpAudioPluginManager.instance
        // A missing recorder provider counts as not recording.
        if (manager.recorderProvider?.isRecording == true) {
            invokeFailureResult("000001", "操作无效-正在录音")
            return
        }
        val fileName = arguments.optString("fileName", "")
        val fileProvider = manager.audioFileProvider
        if (fileName.isEmpty() || fileProvider == null || !fileProvider.checkAudioFileExist(activity, fileName)) {
            invokeFailureResult("000001", "参数无效")
            return
        }
        try {
            // A missing player provider throws here, as do data-source or prepare errors; each of
            // them ends in the catch below.
            manager.mediaPlayerProvider!!.play(fileProvider.createAudioFile(activity, fileName).absolutePath) {
                // The completion callback only logs, and no event is sent to the caller.
                UpAudioPluginLog.logger().info("UpPlayAudioAction {} played", fileName)
            }
            // Success means playback has started, not finished.
            invokeSuccessResult("播放开始成功", null)
        } catch (e: Exception) {
            UpAudioPluginLog.logger().error("UpPlayAudioAction error", e)
            invokeFailureResult("000001", "操作失败")
        }
    }

    override fun getAction(): String {
        return ACTION_NAME
    }

    companion object {
        const val ACTION_NAME = "playAudioForPlugin"
    }
}
