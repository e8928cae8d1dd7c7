/*
 * A minimal plugin on the shared base that registers the basecore down-stream method channel and a
 * dummy up-stream message channel, with a startup step that only logs. On engine attach the base
 * class wires both channels from these names and then runs init. registerWith instead binds only a
 * method handler to the same down-stream name, so no message channel is set up on that path.
 */
package com.galdarix.uhome.uplus.flutter.plugin.flutterbase;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterBasePluginDummy extends FlutterPluginModelBase {
    private static final String DOWN_STREAM_CHANNEL_NAME = "flutterBasecore";

    // 内部使用
    // 这个接口的名字要和flutterbase中的值对应
    private static final String UP_STREAM_CHANNEL_NAME = "upflutter_basecore_dummy_channel";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);

    }

    /**
     * 内部使用，通过方法通道与flutter通信
     * @param registrar
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        // Each registration hands calls to a new instance, which is built without going through
        // onAttachedToEngine.
        channel.setMethodCallHandler(new FlutterBasePluginDummy());
        Log.i("FlutterBasePluginDummy", "FlutterBasePluginDummy registerWith");
    }

    /**
     * 内部接口，用于通过消息通道与flutter通信
     *
     * @return
     */
    @Override
    protected String getUpStreamChannelName() {
        return UP_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getModuleUnid() {
        // Class name plus the current millisecond clock, so the value differs from one call to the
        // next.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        BasePluginLog.initialize();
        BasePluginLog.logger().info("FlutterBasePluginDummy.init");
    }

    @Override
    protected void release() {

    }
}
