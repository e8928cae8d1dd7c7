/*
 * A process-wide holder for the four audio providers (recorder, permissions, media player and
 * audio file) that the plugin actions read. The providers stay null until init or optInit runs.
 * Both methods share one flag, so whichever runs first creates the providers and every later call
 * of either does nothing.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin

import com.galdarix.uhome.uplus.plugin.upaudioplugin.impl.AudioFileProviderImpl
import com.galdarix.uhome.uplus.plugin.upaudioplugin.impl.MediaPlayerProviderImpl
import com.galdarix.uhome.uplus.plugin.upaudioplugin.impl.PermissionsProviderImpl
import com.galdarix.uhome.uplus.plugin.upaudioplugin.impl.RecorderProviderImpl
import com.galdarix.uhome.uplus.plugin.upaudioplugin.log.UpAudioPluginLog
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.AudioFileProvider
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.MediaPlayerProvider
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.PermissionsProvider
import com.galdarix.uhome.uplus.plugin.upaudioplugin.provider.RecorderProvider

import java.util.concurrent.atomic.AtomicBoolean

class UpAudioPluginManager {

    /**
     * The instance is created when Singleton is first accessed, which the JVM does once and in a
     * thread-safe way.
     */
    private object Singleton {
        val instance = UpAudioPluginManager()
    }

    /**
     * These fields are public and mutable, so code outside the manager can swap an implementation
     * after init.
     */
    var recorderProvider: RecorderProvider? = null

    var permissionsProvider: PermissionsProvider? = null

    var mediaPlayerProvider: MediaPlayerProvider? = null

    var audioFileProvider: AudioFileProvider? = null

    private val isInit = AtomicBoolean(false)

    companion object {
        val instance: UpAudioPluginManager
            get() = Singleton.instance
    }

    @Synchronized
    fun init() {
        if (isInit.compareAndSet(false, true)) {
            UpAudioPluginLog.logger().info("UpAudioPluginManager init")
            recorderProvider = RecorderProviderImpl()
            permissionsProvider = PermissionsProviderImpl()
            mediaPlayerProvider = MediaPlayerProviderImpl()
            audioFileProvider = AudioFileProviderImpl()
        }
    }

    private constructor()

    @Synchronized
    fun optInit() {
        if (isInit.compareAndSet(false, true)) {
            UpAudioPluginLog.logger().info("UpAudioPluginManager optInit")
            recorderProvider = RecorderProviderImpl()
            permissionsProvider = PermissionsProviderImpl()
            mediaPlayerProvider = MediaPlayerProviderImpl()
            audioFileProvider = AudioFileProviderImpl()
        }
    }
}
