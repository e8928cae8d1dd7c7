/*
 * Holds at most one MediaPlayer. play releases the previous player, builds a new one and prepares
 * it synchronously before starting. pause and isPlaying act on whichever player was created last.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin.impl

import android.media.MediaPlayer
import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.MediaPlayerProvider

/**
 * One MediaPlayer; a new file replaces the one playing.
 */
class MediaPlayerProviderImpl : MediaPlayerProvider {

    /**
     * This is null until the first play, and each play replaces it.
     */
    private var player: MediaPlayer? = null

    override val isPlaying: Boolean
        get() = player?.isPlaying == true

    override fun play(path: String, onComplete: () -> Unit) {
        // Releasing first stops any earlier playback, so only one file plays.
        player?.release()
        val mediaPlayer = MediaPlayer()
        // The player is stored before setup, so if setup throws, the field holds an unstarted
        // player whose isPlaying is false.
        player = mediaPlayer
        mediaPlayer.setDataSource(path)
        mediaPlayer.setOnCompletionListener {
            UpAudioPluginLog.logger().info("MediaPlayerProviderImpl completed {}", path)
            onComplete()
        }
        // prepare blocks the calling thread until the file is ready and throws on bad data, which
        // reaches the caller.
        mediaPlayer.prepare()
        mediaPlayer.start()
    }

    override fun pause() {
        // The guard leaves a missing or idle player untouched.
        if (player?.isPlaying == true) {
            player?.pause()
        }
    }
}
