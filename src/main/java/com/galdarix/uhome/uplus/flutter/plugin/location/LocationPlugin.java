/*
 * A plugin on the shared base that serves Dart calls on the location channel. It keeps the base
 * default of null for the up-stream name, so it gets no message channel. On engine attach the base
 * class binds the channel and then runs init, which only logs.
 */
package com.galdarix.uhome.uplus.flutter.plugin.location;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.BasePluginLog;
import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class LocationPlugin extends FlutterPluginModelBase {
    private static final String DOWN_STREAM_CHANNEL_NAME = "location";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        // Binds a new instance to the same channel name without running the base engine-attach
        // steps.
        channel.setMethodCallHandler(new LocationPlugin());
        BasePluginLog.logger().debug("registerWith");
    }

    @Override
    protected String getModuleUnid() {
        // Class name, an underscore and the current millisecond clock, so every call gives a new
        // identifier.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        // Ensures the shared logger class is loaded before it is used on the next line.
        BasePluginLog.initialize();
        BasePluginLog.logger().debug("LocationPlugin.init");
    }

    @Override
    protected void release() {

    }
}
