/*
 * Startup task that registers the app's native plugins one after another, then writes two values
 * into the plugin cache. Most plugins register through a static registerAction call. The Alexa and
 * uSDK managers are singletons started through init, the uSDK one with the overseas app version
 * and the application. The audio plugin registers through its Kotlin object INSTANCE. The cache
 * then receives the gray-mode flag as the text "true" or "false" and the user-center URL, each
 * under a fixed key.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.seasia.plugin.uplocationplugin.UpLocationPluginRegister;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.updevicesettingplugin.plugin.UpDeviceSettingPluginRegister;
import com.galdarix.uhome.uplus.plugin.logicengine.LogicEnginePluginManager;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.UpAlbumPluginRegister;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.UpAlexaPluginManager;
import com.galdarix.uhome.uplus.plugin.upaudioplugin.UpAudioPluginRegister;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginRegister;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.UpFaceBookPluginRegister;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.UpGooglePluginRegister;
import com.galdarix.uhome.uplus.plugin.uphttp.UpHttpPluginRegister;
import com.galdarix.uhome.uplus.plugin.uppermissionplugin.UpPermissionPluginRegister;
import com.galdarix.uhome.uplus.plugin.uptrace.UpTracePluginRegister;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.UpWifiPluginRegister;
import com.galdarix.uhome.uplus.plugin.usdk.USDKPluginRegister;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.AppVersion;
import com.galdarix.uhome.uplus.plugins.core.UpPluginCacheUtils;
import com.galdarix.uhome.uplus.upbindconfigplugin.plugin.UpBindConfigPluginRegister;
import com.galdarix.uhome.uplus.updiscoverdeviceplugin.UpDiscoverPluginRegister;

public class UpPluginsInit extends Task {

    public static final String TASK_NAME = "UpPluginsInit";
    private Application application;

    public UpPluginsInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String picoTaskname) {
        // Registrations run in this fixed order on the task's thread, so moving a line changes
        // when that plugin is registered relative to the others.
        UpPermissionPluginRegister.registerAction();
        UpBluetoothPluginRegister.registerAction();
        UpAlbumPluginRegister.registerAction();
        UpPluginDeviceManager.registerAction();
        LogicEnginePluginManager.registerAction();
        UpHttpPluginRegister.registerAction();
        USDKPluginRegister.registerAction();
        UpBindConfigPluginRegister.registerAction();
        UpDiscoverPluginRegister.registerAction();
        UpTracePluginRegister.registerAction();
        UpDeviceSettingPluginRegister.registerAction();
        // Alexa is started through its singleton's init instead of a static registerAction.
        UpAlexaPluginManager.getInstance().init();
        UpFaceBookPluginRegister.registerAction();
        UpGooglePluginRegister.registerAction();
        UpLocationPluginRegister.registerAction();
        // Needs the application and an app version, which makes this the only step in run that
        // uses the application field.
        UpUsdkPluginManager.getInstance().init(AppVersion.OUT_SEA_VERSION, application);
        UpWifiPluginRegister.registerAction();
        // The audio register is a Kotlin object, so Java reaches it through INSTANCE.
        UpAudioPluginRegister.INSTANCE.registerAction();

        // 设置AppUtils.isGrayMode()是否为gary环境
        UpPluginCacheUtils.putString("uplus_plugin_gray_mode", String.valueOf(AppUtils.isGrayMode()));
        // 设置用户中心url
        UpPluginCacheUtils.putString("uplus_plugin_haier_user_center_url", AppUtils.getUserCenterUrl());
    }
}
