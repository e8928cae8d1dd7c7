/*
 * Startup task that prepares the plugin layer: run initializes the plugin action manager with the
 * application, then registers each plugin group one after another. The sign-request plugin is
 * configured right after its registration, including a data-center provider whose values come from
 * CountryUtil. Everything happens in a single pass of run, and the only state kept is the
 * application reference.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.plugin.UpNetworkPluginRegister;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.upappinfoplugin.UpAppInfoPluginRegister;
import com.galdarix.uhome.uplus.plugin.upfamily.UpFamilyPluginRegister;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.MultiDataCenterProvider;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.UpSignRequestPluginManager;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.UpSignRequestPluginRegister;
import com.galdarix.uhome.uplus.plugin.upstorageplugin.UpPluginStorageRegister;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginRegister;
import com.galdarix.uhome.uplus.plugin.upuserplugin.UpPluginUserRegister;
import com.galdarix.uhome.uplus.plugin.upvdnplugin.UpVdnPluginRegister;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.upresourceplugin.UpPluginResourceRegister;

public class UpPluginsPreInit extends Task {

    public static final String TASK_NAME = "UpPluginsPreInit";

    private final Application application;

    public UpPluginsPreInit(Context context) {
        super(TASK_NAME);
        // Casting fails with ClassCastException unless the supplied context is an Application.
        this.application = (Application) context;
    }

    @Override
    protected void run(String name) {
        // Runs before any register call, so the manager already has the application when the
        // registrations below run.
        PluginActionManager.initialize(application);
        // 资源相关的插件
        UpPluginResourceRegister.registerAction();
        // 存储相关的插件
        UpPluginStorageRegister.registerAction();
        // 请求验签、多数据中心请求相关的插件
        UpSignRequestPluginRegister.registerAction();
        // The three flags below are all switched on for the sign-request manager singleton, each
        // through a separate getInstance call.
        UpSignRequestPluginManager.getInstance()
                .setReturnHttpErrorCodeWhenRequestFail(true);
        UpSignRequestPluginManager.getInstance()
                .setAddCountryAndLanguageToHeader(true);
        UpSignRequestPluginManager.getInstance()
                .setAddIdentifyToHeader(true);
        // The provider hands back live values rather than fixed ones: both methods call
        // CountryUtil on every invocation, so the zone and identify match what CountryUtil returns
        // at that moment, not at startup.
        UpSignRequestPluginManager.getInstance()
                .setMultiDataCenterProvider(new MultiDataCenterProvider() {
                    @Override
                    public String getZoneInfo() {
                        return CountryUtil.getCountryCode();
                    }

                    @Override
                    public String getIdentify() {
                        return CountryUtil.getIdentify();
                    }
                });
        // 系统相关的插件
        UpSystemPluginRegister.registerAction();
        // vdn相关的插件
        UpVdnPluginRegister.registerAction();
        // 网络状态管理的插件
        UpNetworkPluginRegister.registerAction();
        // app基本信息相关的插件
        UpAppInfoPluginRegister.registerAction();
        // 用户操作相关的插件
        UpPluginUserRegister.registerAction();
        // 家庭相关的插件
        UpFamilyPluginRegister.registerAction();
    }
}
