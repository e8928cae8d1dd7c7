/*
 * Declares a Flutter plugin module that gives its two channel names to FlutterPluginModelBase and
 * otherwise defers to it. init and release do nothing, and attaching only calls the base.
 */
package com.galdarix.uhome.uplus.flutter.plugin.plugin_usdk

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase
import io.flutter.embedding.engine.plugins.FlutterPlugin

class UsdkPlugin : FlutterPluginModelBase() {
    private val DOWN_STREAM_CHANNEL_NAME:String  = "DOWN_USDK_PLUGIN"

    private val UP_STREAM_CHANNEL_NAME: String = "UP_USDK_PLUGIN"

    override fun init() {

    }

    override fun release() {

    }

    override fun getDownStreamChannelName(): String {
        return DOWN_STREAM_CHANNEL_NAME
    }

    override fun getUpStreamChannelName(): String {
        return UP_STREAM_CHANNEL_NAME
    }

    override fun getModuleUnid(): String {
        // Each call builds a fresh id from the simple class name and the current milliseconds, so
        // calls in different milliseconds return different ids.
        return javaClass.simpleName + "_" + System.currentTimeMillis()
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding)
    }
}
