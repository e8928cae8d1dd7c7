package com.galdarix.uhome.uplus.plugin.upaudioplugin.provider

import android.content.Context
import java.io.File

/**
 * The recordings: one MP3 file a name in the app's files.
 */
interface AudioFileProvider {
    /**
     * The path of the last recording started.
     */
    var recordAudioFilePath: String?

    fun createAudioFile(context: Context, fileName: String): File

    fun checkAudioFileExist(context: Context, fileName: String): Boolean
}
