/*
 * Starts an audio recording at a plugin caller's request. execute fetches the providers from
 * UpAudioPluginManager and requests the record-audio permission. In the subscribe callback it
 * refuses if recording or playback is already active, then reads and normalises fileName,
 * samplingRate, bitRate and track, prepares the output file and initialises the recorder. On
 * success the recording runs on this action's own thread pool, the recorder is marked as
 * recording, and the file path is stored on the audio file provider. Operation failures report
 * 000001 and permission problems report 200001.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.action

import android.Manifest
import android.app.Activity

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginManager
import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.AudioFileProvider
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.MediaPlayerProvider
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.PermissionsProvider
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.RecorderProvider

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class UpStartRecordAudioAction(pluginPlatform: PluginPlatform) :
    UpAudioPluginAction(pluginPlatform) {
    private var recorderProvider: RecorderProvider? = null
    private var mediaPlayerProvider: MediaPlayerProvider? = null
    private var permissionsProvider: PermissionsProvider? = null
    private var audioFileProvider: AudioFileProvider? = null
    /**
     * Each action instance has its own pool: two core threads, up to five in total, idle extra
     * threads kept for one second, and a queue of 100. Extra threads are only added once the queue
     * is full.
     */
    private val threadPoolExecutor = ThreadPoolExecutor(
        2, 5, 1,
        TimeUnit.SECONDS, LinkedBlockingQueue(100)
    )

    /**
     * Reads recorderProvider when it runs, so it uses the provider assigned in execute.
     */
    var recordRunnable = Runnable { recorderProvider!!.startAudioRecoder() }

    override fun execute(pluginUnid: String, arguments: JSONObject, activity: Activity) {
        super.execute(pluginUnid, arguments, activity)
        UpAudioPluginLog.logger().debug("UpStartRecordAudioAction execute arguments is {}", arguments)
        // These are copied from the manager on every execute. The base constructor has already
        // called the manager's init, so they are set unless something has since reassigned them.
        recorderProvider = UpAudioPluginManager.instance.recorderProvider
        mediaPlayerProvider = UpAudioPluginManager.instance.mediaPlayerProvider
        permissionsProvider = UpAudioPluginManager.instance.permissionsProvider
        audioFileProvider = UpAudioPluginManager.instance.audioFileProvider
        val audioPermissionsProvider = permissionsProvider!!
        val disposable = audioPermissionsProvider.requestAudioPermissions(permissions,
            activity)
        // The second lambda handles an error from the permission request. That error and a false
        // or null result both report 200001.
        disposable?.subscribe({ result ->
            if (result == true) {
                // Any exception in this block is reported as 000001 with the invalid-parameter
                // message. This includes toInt on a missing or non-numeric samplingRate, bitRate
                // or track, because optString falls back to an empty string.
                try {
                    // 正在录音
                    if (recorderProvider!!.isRecording) {
                        invokeFailureResult("000001",
                            "操作无效-正在录音")
                        return@subscribe
                    }
                    // 正在播放
                    if (mediaPlayerProvider!!.isPlaying) {
                        invokeFailureResult("000001",
                            "操作无效-正在播放")
                        return@subscribe
                    }
                    // 获取文件名
                    val fileName =
                        arguments.optString("fileName", "")
                    // 输入采样率
                    val recordSamplingRate = checkSamplingRate(
                        arguments.optString("samplingRate", "").toInt()
                    )
                    // 输入比特率
                    val recordBitRate = checkBitRate(
                        arguments.optString("bitRate", "").toInt())
                    // 输入声道数
                    val recordTrack =
                        checkTrack(arguments.optString("track", "").toInt())
                    // The logged values are already normalised: for example, samplingRate 22050 is
                    // logged as 8000 and bitRate 96 as 16.
                    UpAudioPluginLog.logger()
                        .info("UpStartRecordAudioAction fileName = $fileName samplingRate = $recordSamplingRate bitRate = $recordBitRate track = $recordTrack")

                    // 创建文件
                    val audioFileProviderAudioFile =
                        audioFileProvider!!.createAudioFile(activity, fileName)

                    // 文件已存在则删除
                    if (audioFileProvider!!.checkAudioFileExist(
                            activity, fileName
                        )
                    ) {
                        // Reached when a file of that name already exists. The File returned by
                        // createAudioFile is deleted before the recorder is initialised with it,
                        // and the result of the delete is only logged.
                        val delete = audioFileProviderAudioFile.delete()
                        UpAudioPluginLog.logger()
                            .info("UpStartRecordAudioAction delete audioFile, result is {}", delete)
                    }
                    // 初始化录音机
                    val result = recorderProvider!!.initAudioRecoder(
                        audioFileProviderAudioFile, recordSamplingRate, recordBitRate, recordTrack)
                    // 初始化成功
                    if (result == 0) {
                        // 执行录音线程
                        threadPoolExecutor.execute(recordRunnable)
                        // 标记正在录音
                        recorderProvider!!.isRecording = true
                        // 设置录音文件路径
                        audioFileProvider!!.recordAudioFilePath =
                            audioFileProviderAudioFile.absolutePath
                        // 回调成功
                        invokeSuccessResult("录音开始成功", null)
                    } else {
                        // Any non-zero result from initAudioRecoder ends here. Nothing is
                        // submitted to the pool and the recording flag is left unchanged.
                        invokeFailureResult("000001",
                            "操作失败")
                    }
                } catch (ex: Exception) {
                    UpAudioPluginLog.logger()
                        .info("UpStartRecordAudioAction error = $ex")
                    invokeFailureResult("000001",
                        "参数无效")
                }
            } else {
                invokeFailureResult("200001",
                    "获取录音权限失败")
            }
        }) { throwable ->
            UpAudioPluginLog.logger().info("throwable is :{}", throwable)
            invokeFailureResult("200001",
                "获取录音权限失败")
        }
    }

    /**
     * Returns the same name that the register maps to this class.
     */
    override fun getAction(): String {
        return ACTION_NAME
    }

    /**
     * 判断采样率
     *
     * @param samplingRate 采样率
     * @return 采样率
     */
    private fun checkSamplingRate(
        samplingRate: Int
    ): Int {
        // Only 44100, 48000, 16000 and 8000 pass unchanged; any other value, such as 22050,
        // becomes 8000.
        when (samplingRate) {
            RECORDER_SAMPLINGRATE_44100HZ -> return RECORDER_SAMPLINGRATE_44100HZ
            RECORDER_SAMPLINGRATE_48000HZ -> return RECORDER_SAMPLINGRATE_48000HZ
            RECORDER_SAMPLINGRATE_16000HZ -> return RECORDER_SAMPLINGRATE_16000HZ
            RECORDER_SAMPLINGRATE_8000HZ -> return RECORDER_SAMPLINGRATE_8000HZ
        }
        return RECORDER_SAMPLINGRATE_8000HZ
    }

    /**
     * 判断比特率
     *
     * @param bitRate 比特率
     * @return 比特率
     */
    private fun checkBitRate(
        bitRate: Int
    ): Int {
        // Accepts 16, 32, 64, 128, 256 or 320 as given; any other value, such as 96 or 0, becomes
        // 16.
        when (bitRate) {
            RECORDER_BITRATE_320BIT -> return RECORDER_BITRATE_320BIT
            RECORDER_BITRATE_256BIT -> return RECORDER_BITRATE_256BIT
            RECORDER_BITRATE_128BIT -> return RECORDER_BITRATE_128BIT
            RECORDER_BITRATE_64BIT -> return RECORDER_BITRATE_64BIT
            RECORDER_BITRATE_32BIT -> return RECORDER_BITRATE_32BIT
            RECORDER_BITRATE_16BIT -> return RECORDER_BITRATE_16BIT
        }
        return RECORDER_BITRATE_16BIT
    }

    private fun checkTrack(track: Int): Int {
        // Only 2 selects two channels; 1 and every other value, such as 0 or 3, give one channel.
        if (track == RECORDER_TRACK_SINGLE) return RECORDER_TRACK_SINGLE
        return if (track == RECORDER_TRACK_DOUBLE) RECORDER_TRACK_DOUBLE else RECORDER_TRACK_SINGLE
    }

    companion object {
        private const val TAG = "UpStartRecordAudioAction"
        const val ACTION_NAME = "startRecordAudioForPlugin"
        /**
         * The permission set passed to requestAudioPermissions.
         */
        val permissions = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )

        private const val RECORDER_SAMPLINGRATE_8000HZ = 8000
        private const val RECORDER_SAMPLINGRATE_16000HZ = 16000
        private const val RECORDER_SAMPLINGRATE_44100HZ = 44100
        private const val RECORDER_SAMPLINGRATE_48000HZ = 48000
        private const val RECORDER_BITRATE_16BIT = 16
        private const val RECORDER_BITRATE_32BIT = 32
        private const val RECORDER_BITRATE_64BIT = 64
        private const val RECORDER_BITRATE_128BIT = 128
        private const val RECORDER_BITRATE_256BIT = 256
        private const val RECORDER_BITRATE_320BIT = 320
        private const val RECORDER_TRACK_SINGLE = 1
        private const val RECORDER_TRACK_DOUBLE = 2
    }
}
