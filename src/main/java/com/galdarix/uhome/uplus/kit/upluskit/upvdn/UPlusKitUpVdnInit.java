/*
 * Kit start-up step for page routing that reads one flag from its param, which must not be null.
 * When the flag is set, it removes the routing singleton's default launcher for each listed
 * scheme; otherwise it changes nothing.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upvdn;

import android.app.Application;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.vdn.VirtualDomain;

/**
 * <p>页面路由初始化</p>
 * 按参数去掉处理整个 scheme 的启动器，使这些页面由应用注册的启动器打开。
 */
public class UPlusKitUpVdnInit implements UPlusKitInit<UPlusKitUpVdnParam> {

    public static final String INIT_KEY = "up_vdn";

    /**
     * Adding a scheme here also removes its default launcher whenever the flag is set.
     */
    private static final String[] DEFAULT_SCHEMES = {"file", "http", "https", "mpaas"};

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitUpVdnParam param) {
        VirtualDomain.Settings settings = VirtualDomain.getInstance().getSettings();
        if (param.isRemoveDefaultLauncher()) {
            for (String scheme : DEFAULT_SCHEMES) {
                settings.removeDefaultLauncherByScheme(scheme);
            }
        }
    }
}
