/*
 * Flutter plugin for app information, built on FlutterPluginModelBase. The plugin supplies the two
 * channel names and a per-instance module id. It also gives the init and release hooks that the
 * base class drives. init starts UpAppInfoPluginManager, and release does nothing.
 */
package com.galdarix.uhome.uplus.flutter.plugin.appinfo.appinfos;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class AppinfosPlugin extends FlutterPluginModelBase {
    private static final String UP_STREAM_CHANNEL_NAME = "upflutter_appinfoplugin_channel";
    private static final String DOWN_STREAM_CHANNEL_NAME = "appinfoplugin";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getUpStreamChannelName() {
        return UP_STREAM_CHANNEL_NAME;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        super.onAttachedToActivity(binding);
    }

    @Override
    protected String getModuleUnid() {
        // Appending the current millis gives each instance an id such as
        // "AppinfosPlugin_<millis>", so two instances created at different times do not share one.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        UpAppInfoPluginManager.getInstance().init();
    }

    @Override
    protected void release() {

    }

    // Registers the plugin through the older Registrar-based embedding API.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        AppinfosPlugin plugin = new AppinfosPlugin();
        // Only the down-stream channel is opened here, with the plugin itself as the call handler.
        MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        channel.setMethodCallHandler(plugin);
    }
}
