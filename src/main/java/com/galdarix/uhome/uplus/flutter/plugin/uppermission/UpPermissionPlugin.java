/*
 * Exposes the permission center to Flutter over the "uppermission" channel by plugging into
 * FlutterPluginModelBase, which calls back the overridden channel-name, module-id, init and
 * release methods. init starts BasePluginLog and then the shared UpPermissionPluginManager
 * singleton; release does nothing.
 */
package com.galdarix.uhome.uplus.flutter.plugin.uppermission;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.BasePluginLog;
import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginManager;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 权限中心插件
 */
public class UpPermissionPlugin extends FlutterPluginModelBase {

    private static final String DOWN_STREAM_CHANNEL_NAME = "uppermission";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    /**
     * 老版的集成Plugin API必须要提供的静态方法registerWith。
     * 如果不集成老版本api可以不提供。
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        //集成方法，模拟注册。
        //正常插件注册入口在onAttachedToEngine里面。
        final MethodChannel channel = new MethodChannel(registrar.messenger(), DOWN_STREAM_CHANNEL_NAME);
        channel.setMethodCallHandler(new UpPermissionPlugin());
        BasePluginLog.logger().debug("registerWith");
    }

    @Override
    protected String getModuleUnid() {
        // The id joins the simple class name and the current time in milliseconds, so calls made
        // in different milliseconds give different ids.
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        BasePluginLog.initialize();

        BasePluginLog.logger().debug("UpPermissionPlugin.init");
        // Logging is initialized just above so that the debug line can be written before the
        // manager starts.
        UpPermissionPluginManager.getInstance().init();
    }

    @Override
    protected void release() {

    }
}
