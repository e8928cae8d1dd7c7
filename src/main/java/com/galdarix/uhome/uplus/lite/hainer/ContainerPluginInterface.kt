/*
 * Contract for a container that keeps PluginHandler instances by plugin name, removes them one at
 * a time or by list, and sends named events with string data.
 */
package com.galdarix.uhome.uplus.lite.hainer

import com.galdarix.uhome.uplus.lite.hainer.browse.PluginHandler

interface ContainerPluginInterface {
    fun registerPlugin(pluginName: String?, handler: PluginHandler?)

    fun findPluginHandlerByName(pluginName: String?): PluginHandler?

    fun unRegisterPlugin(pluginName: String?)

    fun registerPlugins(pluginNames: MutableList<String?>?, handler: PluginHandler?)

    fun unRegisterPlugins(pluginNames: MutableList<String?>?)

    fun sendEvent(eventName: String?, data: String?)
}
