/*
 * Connects Flutter to the user manager over the "user" channel. FlutterPluginModelBase drives it:
 * init starts the UpPluginUserManager singleton, release does nothing, and getModuleUnid returns
 * the class name plus the current millisecond time.
 */
package com.galdarix.uhome.uplus.flutter.plugin.user;

import com.galdarix.uhome.uplus.flutter.plugin.flutterbase.FlutterPluginModelBase;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserManager;

/**
 * 用户插件
 */
public class UserPlugin extends FlutterPluginModelBase {

    private static final String DOWN_STREAM_CHANNEL_NAME = "user";

    @Override
    protected String getDownStreamChannelName() {
        return DOWN_STREAM_CHANNEL_NAME;
    }

    @Override
    protected String getModuleUnid() {
        return this.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    @Override
    protected void init() {
        UpPluginUserManager.getInstance().init();
    }

    @Override
    protected void release() {

    }
}
