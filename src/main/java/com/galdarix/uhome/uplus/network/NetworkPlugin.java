/*
 * Flutter plugin whose base class is given the "network" down-stream and
 * "upflutter_network_channel" up-stream channel names and a module id; its init and release hooks
 * do nothing. registerWith serves the older registrar path by binding a fresh instance as handler
 * of the down-stream channel.
 */
package com.galdarix.uhome.uplus.network;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class NetworkPlugin extends FlutterPluginModelBase {
    private static final String DOWN_STREAM_CHANNEL_NAME = "network";
    private static final String UP_STREAM_CHANNEL_NAME = "upflutter_network_channel";

    /**
     * Only the down-stream channel is created on this path, and each call makes a new plugin
     * instance.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        channel.setMethodCallHandler(new NetworkPlugin());
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void release() {

    }

    @Override
    protected String getUpStreamChannelName() {
        return UP_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getModuleUnid() {
        // The id joins the class name and the current milliseconds, for example
        // "NetworkPlugin_123", so it differs between calls made at different times.
        return getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }
}
