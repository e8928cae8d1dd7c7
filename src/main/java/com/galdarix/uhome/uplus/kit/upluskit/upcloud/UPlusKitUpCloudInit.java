/*
 * Starts UpCloud, then writes seven default config entries onto ApiServer from app metadata and
 * the caller's parameter. The config writes run on every call, even when startup raised an
 * IllegalStateException, so calling init again refreshes values such as the access token.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upcloud;

import android.app.Application;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;

/**
 * <p>云端请求初始化</p>
 * 创建 UpCloud，并给所有服务器设置公共配置：appId、appKey、appVersion、uuid（客户端 ID）、serviceModel、contentType
 * 以及用户中心的 accessToken。
 */
public class UPlusKitUpCloudInit implements UPlusKitInit<UPlusKitUpCloudParam> {

    public static final String INIT_KEY = "up_cloud";

    private static final String CONTENT_TYPE = "application/json;charset=UTF-8";

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitUpCloudParam param) {
        try {
            // The client id is supplied as a method reference, so it is fetched whenever UpCloud
            // asks for it, not once here. An IllegalStateException is only logged as a warning,
            // and the writes below still run.
            UpCloud.getInitializer().setContext(application).initialize(AppUtils::getClientId);
        } catch (IllegalStateException e) {
            UPlusKitLog.logger().warn("UpCloud already initialized: {}", e.getMessage());
        }
        ApiServer.setDefaultConfig("appId", AppUtils.getAppId(application));
        ApiServer.setDefaultConfig("appKey", AppUtils.getAppKey(application));
        ApiServer.setDefaultConfig("appVersion", AppUtils.getVersionName(application));
        ApiServer.setDefaultConfig("uuid", AppUtils.getClientId());
        // The parameter's values, this one and the access token below, are passed through
        // unchecked, so a null from an unset field is written as is.
        ApiServer.setDefaultConfig("serviceModel", param.getServiceMode());
        ApiServer.setDefaultConfig("contentType", CONTENT_TYPE);
        ApiServer.setDefaultConfig("accessToken", param.getUserCenterAccessToken());
    }
}
