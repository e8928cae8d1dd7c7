package com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn

import android.content.Context

import io.flutter.embedding.engine.FlutterEngineGroup

/**
 * The one engine group of the app: every multi-engine container makes its engine from it.
 */
object MultiEnginesManager {

    private var engines: FlutterEngineGroup? = null

    /**
     * Makes the group on the first call; later calls keep it.
     */
    @JvmStatic
    @Synchronized
    fun initMultiEngines(context: Context) {
        if (engines == null) {
            engines = FlutterEngineGroup(context.applicationContext)
        }
    }

    @JvmStatic
    fun getEngines(): FlutterEngineGroup {
        return engines ?: throw IllegalStateException("MultiEnginesManager.initMultiEngines was not called")
    }
}
