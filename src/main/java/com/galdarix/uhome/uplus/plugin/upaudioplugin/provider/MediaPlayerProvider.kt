package com.galdarix.uhome.uplus.plugin.upaudioplugin.provider

/**
 * Plays one audio file at a time.
 */
interface MediaPlayerProvider {
    val isPlaying: Boolean

    /**
     * Starts the file; onComplete runs when it played to its end.
     */
    fun play(path: String, onComplete: () -> Unit)

    fun pause()
}
