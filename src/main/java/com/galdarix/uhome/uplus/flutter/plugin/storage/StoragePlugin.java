/*
 * Configures a storage Flutter plugin for FlutterPluginModelBase: it supplies two channel names, a
 * module id, and an init step that starts base logging and the storage manager singleton. Its
 * release step does nothing.
 */
package com.galdarix.uhome.uplus.flutter.plugin.storage;

import androidx.annotation.NonNull;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.BasePluginLog;
import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageManager;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class StoragePlugin extends FlutterPluginModelBase {

    private final static String DOWN_STREAM_CHANNEL_NAME = "storage";
    private final static String UP_STREAM_CHANNEL_NAME = "upflutter_storage_channel";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        super.onAttachedToEngine(flutterPluginBinding);
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The literal matches DOWN_STREAM_CHANNEL_NAME; this path only sets a handler on a fresh
        // instance and never calls onAttachedToEngine.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "storage");
        channel.setMethodCallHandler(new StoragePlugin());
        Log.i("storagePlugin", "storagePlugin registerWith");
    }

    @Override
    protected String getUpStreamChannelName() {
        return UP_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getModuleUnid() {
        // Each call builds a new value, such as StoragePlugin_ followed by the current
        // milliseconds, so two calls only match within the same millisecond; a subclass gets its
        // own simple name.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        BasePluginLog.initialize();
        BasePluginLog.logger().info("StoragePlugin.init");
        UpPluginStorageManager.getInstance().init();
    }

    @Override
    protected void release() {
    }
}
