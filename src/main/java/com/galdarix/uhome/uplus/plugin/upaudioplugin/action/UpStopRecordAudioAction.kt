/*
 * Stops the recording on the RecorderProvider held by UpAudioPluginManager. The action clears the
 * provider's recording flag itself, then returns the path that AudioFileProvider holds as the last
 * recording.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.action

import android.app.Activity
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginManager
import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import org.json.JSONObject

/**
 * "stopRecordAudioForPlugin": ends the recording startRecordAudioForPlugin began; retData
 * {filePath} of the MP3 file.
 */
class UpStopRecordAudioAction(pluginPlatform: PluginPlatform) : UpAudioPluginAction(pluginPlatform) {

    override fun execute(pluginUnid: String, arguments: JSONObject, activity: Activity) {
        super.execute(pluginUnid, arguments, activity)
        val recorderProvider = UpAudioPluginManager.instance.recorderProvider
        // A missing provider or an idle recorder answers 000001, so a second stop in a row fails.
        if (recorderProvider == null || !recorderProvider.isRecording) {
            invokeFailureResult("000001", "操作无效-未在录音")
            return
        }
        recorderProvider.stopAudioRecoder()
        // Clearing the flag here lets UpPlayAudioAction and a later stop see the idle state.
        recorderProvider.isRecording = false
        // This is null when no file provider is registered.
        val path = UpAudioPluginManager.instance.audioFileProvider?.recordAudioFilePath
        UpAudioPluginLog.logger().info("UpStopRecordAudioAction stopped, file {}", path)
        val data = JSONObject()
        // JSONObject.put with a null value leaves the key out, so retData then has no filePath.
        data.put("filePath", path)
        invokeSuccessResult("录音结束成功", data)
    }

    override fun getAction(): String {
        return ACTION_NAME
    }

    companion object {
        const val ACTION_NAME = "stopRecordAudioForPlugin"
    }
}
