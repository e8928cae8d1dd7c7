/*
 * Exposes the family feature to Dart by supplying the channel names, module identifier and startup
 * step that the shared base plugin needs. On engine attach the base class builds the down-stream
 * method channel and the up-stream message channel from these names, then calls init, which starts
 * the family plugin manager singleton.
 */
package com.galdarix.uhome.uplus.flutter.plugin.family;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;
import com.galdarix.uhome.uplus.plugin.upfamily.UpFamilyPluginManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FamilyPlugin  extends FlutterPluginModelBase {
    /**
     * Dart calls arrive on this name, so it has to equal the channel name used on the Dart side.
     */
    private static final String DOWN_STREAM_CHANNEL_NAME = "family";
    private static final String UP_STREAM_CHANNEL_NAME = "upflutter_family_channel";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
    }

    /**
     * 内部使用，通过方法通道与flutter通信
     * @param registrar
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        channel.setMethodCallHandler(new FamilyPlugin());
    }

    /**
     * 内部接口，用于通过消息通道与flutter通信
     * @return
     */
    @Override
    protected String getUpStreamChannelName() {
        return UP_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getModuleUnid() {
        // Class name, an underscore and the current millisecond clock, so each call gives a fresh
        // identifier rather than a fixed one.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        UpFamilyPluginManager.getInstance().init();
    }

    @Override
    protected void release() {

    }

}
