/*
 * Contract for pushing one message string, which may be null, into the page.
 */
package com.galdarix.uhome.uplus.lite.hainer.core

interface SendEngine {
    /**
     * h5-插件 消息
     */
    fun sendToJS(
        message: String?
    )
}
