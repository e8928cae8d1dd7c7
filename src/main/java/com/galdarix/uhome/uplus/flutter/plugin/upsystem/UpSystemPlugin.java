/*
 * Registers a system plugin under the method channel "upsystem" and the up-stream channel
 * "upsystem_message_channel", handing both names to FlutterPluginModelBase through the overridden
 * getters. The attach overrides only delegate to the base class, and init and release are empty,
 * so all message handling comes from the base class. registerWith serves the legacy embedding and
 * wires only the method channel, not the up-stream one.
 */
package com.galdarix.uhome.uplus.flutter.plugin.upsystem;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * System Deal With
 *
 */
public class UpSystemPlugin extends FlutterPluginModelBase {

    private static final String DOWN_STREAM_CHANNEL_NAME = "upsystem";
    /**
     * Only the base class reads this name, through getUpStreamChannelName.
     */
    private static final String UP_STREAM_CHANNEL_NAME = "upsystem_message_channel";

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
    protected void init() {
    }

    @Override
    protected void release() {
    }

    @Override
    protected String getModuleUnid() {
        // The id is the class name plus the current millisecond time.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    /**
     * 老版的集成Plugin API必须要提供的静态方法registerWith。
     * 如果不集成老版本api可以不提供。
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        //集成方法，模拟注册。
        //正常插件注册入口在onAttachedToEngine里面。
        UpSystemPlugin plugin = new UpSystemPlugin();

        // The legacy path never calls onAttachedToEngine, so only this method channel is connected
        // here.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        channel.setMethodCallHandler(plugin);
    }
}
