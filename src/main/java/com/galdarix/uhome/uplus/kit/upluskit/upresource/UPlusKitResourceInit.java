/*
 * Sets up the resource component: it reads the Rust switch from DisasterRecoveryManager, stores it
 * under a separate key, initializes UpResourceInjection, then configures its settings and the
 * server environment before reporting RESOURCE as successfully initialized. The success report is
 * reached only if every earlier call returns without throwing.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upresource;

import android.app.Application;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.kit.upluskit.helper.DisasterRecoveryManager;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.config.UpResourceConfig;
import com.galdarix.uhome.uplus.resource.config.UpResourceServerEnv;

/**
 * <p>资源初始化</p>
 *
 */
public class UPlusKitResourceInit implements UPlusKitInit<UPlusKitResourceParam> {

    public static final String INIT_KEY = "up_resource";

    private static final int RESOURCE_DOWNLOAD_RETRY_COUNT = 3;

    /**
     * Key under which the enabled flag, read under isRustResource, is written back during init.
     */
    private static final String SP_RESOURCE_NAME = "isRustResourceInit"; // 是否开启Rust组件灰度控制

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitResourceParam param) {
        boolean isRustResourceEnabled = DisasterRecoveryManager.isRustComponentEnabled(application, "isRustResource");
        DisasterRecoveryManager.setRustComponentEnabledConfig(application, SP_RESOURCE_NAME, isRustResourceEnabled);
        UPlusKitLog.logger().error("UPlusKitResourceInit init isRustResourceInit {}, ", isRustResourceEnabled);
        // env is compared with equals, so a null env throws here; the second argument comes from
        // param, not from env.
        UpResourceInjection.initialize(
                application,
                param.getEnv(),
                env.equals(UPlusKitEnvironment.SC),
                isRustResourceEnabled
        );
        // Settings are fetched only after initialize, and every value below is applied to that one
        // instance.
        UpResourceManager.Settings settings = UpResourceInjection.provideSettings();
        //设置自动更新的间隔
        settings.setResourceUpdateInterval(param.getInterval());
        //下载策略
        settings.setDownloadPolicy(0);
        //当前appversion
        settings.setAppVersion(AppUtils.getVersionName());
        //client_id
        settings.setClientId(AppUtils.getClientId());
        //设置资源追踪接口
        settings.setResourceTracker(param.getTracker());
        //设置重试次数
        settings.setDownloadRetryCount(RESOURCE_DOWNLOAD_RETRY_COUNT);

        // 设置服务器环境
        UpResourceConfig.getInstance().setServerEnv(getResourceServerEnv(env));

        // 组件初始化成功
        DisasterRecoveryManager.getInstance().setComponentInitSuccess(application, DisasterRecoveryManager.ComponentType.RESOURCE);
    }

    /**
     * Only YS maps to the test server; every other value, SC or null included, falls through to
     * production, e.g. SC gives UpRequestEnvProduction.
     */
    private UpResourceServerEnv getResourceServerEnv(UPlusKitEnvironment env) {
        UpResourceServerEnv serverEnv = UpResourceServerEnv.UpRequestEnvProduction;
        if (env == UPlusKitEnvironment.YS) {
            serverEnv = UpResourceServerEnv.UpRequestEnvTest;
        }
        return serverEnv;
    }
}
