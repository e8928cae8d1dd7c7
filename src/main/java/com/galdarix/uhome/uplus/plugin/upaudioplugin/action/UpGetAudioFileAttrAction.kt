/*
 * Looks up a stored recording through the audioFileProvider of UpAudioPluginManager, then reports
 * its absolute path, byte length and duration. The existence check and the file that is read both
 * come from the same provider, so they refer to the same path. A duration that cannot be read is
 * logged and reported as 0, and the call still succeeds.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.action

import android.app.Activity
import android.media.MediaMetadataRetriever
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginManager
import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import org.json.JSONObject

/**
 * "getAudioFileAttrForPlugin": retData {filePath, size (bytes), duration (ms, 0 when unknown)} of
 * the recording "fileName"; an unknown file is an invalid parameter.
 */
class UpGetAudioFileAttrAction(pluginPlatform: PluginPlatform) : UpAudioPluginAction(pluginPlatform) {

    override fun execute(pluginUnid: String, arguments: JSONObject, activity: Activity) {
        super.execute(pluginUnid, arguments, activity)
        val fileName = arguments.optString("fileName", "")
        val fileProvider = UpAudioPluginManager.instance.audioFileProvider
        // An empty name, a missing provider and a missing file all give the same 000001 answer.
        if (fileName.isEmpty() || fileProvider == null || !fileProvider.checkAudioFileExist(activity, fileName)) {
            invokeFailureResult("000001", "参数无效")
            return
        }
        val file = fileProvider.createAudioFile(activity, fileName)
        var duration = 0L
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            // The retriever returns milliseconds as text or null; "12345" becomes 12345, while
            // null or non-numeric text becomes 0.
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            UpAudioPluginLog.logger().warn("UpGetAudioFileAttrAction duration of {}", file, e)
        } finally {
            // Releasing in finally frees the retriever even when setDataSource throws.
            retriever.release()
        }
        val data = JSONObject()
        data.put("filePath", file.absolutePath)
        // File.length gives the size in bytes.
        data.put("size", file.length())
        data.put("duration", duration)
        invokeSuccessResult("获取成功", data)
    }

    override fun getAction(): String {
        return ACTION_NAME
    }

    companion object {
        const val ACTION_NAME = "getAudioFileAttrForPlugin"
    }
}
