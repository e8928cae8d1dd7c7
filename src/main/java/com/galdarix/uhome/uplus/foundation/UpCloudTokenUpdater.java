package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

/**
 * Gives the session's tokens to the cloud client: the platform token as every server's
 * "accessToken" config, the user-centre token as "userCenterUserAccessToken"; a session that ends
 * clears them.
 */
public class UpCloudTokenUpdater implements UpUserDomainListener {

    public void updateApiServerToken(AuthData authData) {
        if (authData == null) {
            return;
        }
        UpUserDomainLog.logger().info("UpCloudTokenUpdater: update ApiServer tokens");
        ApiServer.setDefaultConfig("accessToken", authData.getUHomeToken());
        ApiServer.setDefaultConfig("userCenterUserAccessToken", authData.getAccessToken());
    }

    @Override
    public void onReceived(String what, UpUserDomain domain) {
        switch (what) {
            case ON_LOAD_CACHED_TOKEN:
            case ON_REFRESH_TOKEN_SUCCESS:
                updateApiServerToken(domain.getAuthData());
                break;
            case ON_LOG_OUT:
            case ON_TOKEN_INVALID:
                ApiServer.setDefaultConfig("accessToken", null);
                ApiServer.setDefaultConfig("userCenterUserAccessToken", null);
                break;
            default:
                break;
        }
    }
}
