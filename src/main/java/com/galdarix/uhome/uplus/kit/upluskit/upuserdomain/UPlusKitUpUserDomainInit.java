/*
 * Initializes the user domain component, choosing the initialize overload by whether param
 * supplies an environment, reports USER_DOMAIN as successfully initialized, then applies gray
 * mode, app type and client id, registers two local receivers and copies list refresh flags from
 * config. Both receivers are registered on the same action, so each matching local broadcast
 * reaches both. The success report comes before the settings and receiver registration, so a
 * failure in those later steps leaves the component already marked successful.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain;

import android.app.Application;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.kit.upluskit.entity.UPUserDomainConfig;
import com.galdarix.uhome.uplus.kit.upluskit.helper.DisasterRecoveryManager;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient.KickedReceiver;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient.UserLoginOutReceiver;

/**
 * <p>用户域初始化</p>
 *
 */
public class UPlusKitUpUserDomainInit implements UPlusKitInit<UPlusKitUpUserDomainParam> {

    public static final String INIT_KEY = "up_user_domain";

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitUpUserDomainParam param) {

        boolean isRustUserDomainEnabled = DisasterRecoveryManager.isRustComponentEnabled(application, "isRustUserDomain");
        //用户初始化
        if (param.getEnv() == null) {
            // Taken when param.getEnv() is null; the else branch passes the environment through.
            UpUserDomainInjection.initialize(
                    application,
                    isRustUserDomainEnabled
            );
        } else {
            UpUserDomainInjection.initialize(
                    application,
                    param.getEnv(),
                    isRustUserDomainEnabled
            );
        }


        // 组件初始化成功
        DisasterRecoveryManager.getInstance().setComponentInitSuccess(application, DisasterRecoveryManager.ComponentType.USER_DOMAIN);

        //灰度 -- 必须
        UpUserDomainInjection.setGrayMode(AppUtils.isGrayMode());
        //注册App类型
        UpUserDomainInjection.provideUserDomain().getSettings().setUserAppType(param.getAppType());
        //设置用户域请求client_id  -- 必须
        UpUserDomainInjection.provideUserDomain().getSettings().setClientId(AppUtils.getClientId());
        //注册用户被踢广播
        LocalBroadcastManager.getInstance(application).registerReceiver(new KickedReceiver(), new IntentFilter("com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE"));
        //注册用户登出广播
        LocalBroadcastManager.getInstance(application).registerReceiver(new UserLoginOutReceiver(), new IntentFilter("com.galdarix.uhome.uplus.message.intent.NEW_MESSAGE"));

        // A null result leaves both refresh settings at whatever the user domain already holds and
        // only logs a warning.
        UPUserDomainConfig userDomainConfig = UpConfigManager.getInstance().optConfigData("UserDomain", UPUserDomainConfig.class);
        if (userDomainConfig != null) {
            // Family list and device list refresh are set independently, each from its own config
            // flag.
            UpUserDomainInjection.provideUserDomain().getSettings().setRefreshFamilyListEnabled(userDomainConfig.isRefreshFamilyList());
            UpUserDomainInjection.provideUserDomain().getSettings().setRefreshDeviceListEnabled(userDomainConfig.isRefreshDeviceList());
        } else {
            UPlusKitLog.logger().warn("UpConfigManager optConfigData userDomainConfig  is null");
        }
    }
}
