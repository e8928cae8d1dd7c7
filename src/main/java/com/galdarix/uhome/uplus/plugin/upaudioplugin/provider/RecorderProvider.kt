package com.galdarix.uhome.uplus.plugin.upaudioplugin.provider

import java.io.File

/**
 * Records the microphone into an MP3 file.
 */
interface RecorderProvider {
    var isRecording: Boolean

    /**
     * 0 when the recorder and encoder are ready.
     */
    fun initAudioRecoder(audioFile: File?, samplingRate: Int, bitRate: Int, track: Int): Int

    /**
     * Records until stopAudioRecoder; blocks the calling thread.
     */
    fun startAudioRecoder()

    fun stopAudioRecoder()

    fun releaseAudioRecoder()
}
