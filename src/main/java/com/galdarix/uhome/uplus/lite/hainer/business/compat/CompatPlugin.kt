/*
 * Base class for plugins that are bound to a WebView and a message sender; each subclass lists the
 * compatibility plugin names it serves through pluginNames.
 */
package com.galdarix.uhome.uplus.lite.hainer.business.compat

import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager
import com.galdarix.uhome.uplus.lite.hainer.browse.PluginHandler
import com.galdarix.uhome.uplus.lite.hainer.browse.WebView

abstract class CompatPlugin(val webView: WebView, val messageSender: ContainerPluginManager.MessageSender) : PluginHandler() {
    /**
     *  c端兼容插件名称列表
     */
    abstract val pluginNames : List<String>
}
