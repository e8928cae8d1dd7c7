/*
 * Factory contract that builds one CompatPlugin for a given WebView and message sender.
 */
package com.galdarix.uhome.uplus.lite.hainer.business.compat

import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager
import com.galdarix.uhome.uplus.lite.hainer.browse.WebView

interface CompatPluginCreator {
    fun createCompatPlugin(webView: WebView,messageSender: ContainerPluginManager.MessageSender) : CompatPlugin
}
