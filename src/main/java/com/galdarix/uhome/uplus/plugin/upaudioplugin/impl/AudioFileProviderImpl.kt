/*
 * Maps a recording name to a File and answers whether it exists. Both go through createAudioFile,
 * so the existence check and the file the actions open agree. recordAudioFilePath is a plain
 * stored value that other code sets and reads.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.impl

import android.content.Context
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.AudioFileProvider
import java.io.File

/**
 * Recordings are files/audio/<name>.mp3 of the app.
 */
class AudioFileProviderImpl : AudioFileProvider {

    /**
     * This is null until some caller sets it.
     */
    override var recordAudioFilePath: String? = null

    override fun createAudioFile(context: Context, fileName: String): File {
        val dir = File(context.filesDir, "audio")
        // This runs on every call, even from checkAudioFileExist, and its result is ignored when
        // the directory already exists.
        dir.mkdirs()
        // "memo" maps to files/audio/memo.mp3.
        return File(dir, "$fileName.mp3")
    }

    override fun checkAudioFileExist(context: Context, fileName: String): Boolean {
        return createAudioFile(context, fileName).isFile
    }
}
