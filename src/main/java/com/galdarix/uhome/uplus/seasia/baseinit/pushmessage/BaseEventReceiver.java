/*
 * Shared base for broadcast receivers that asks the user domain to reload the device list, but
 * only while a user is logged in. The reload is asynchronous, and its callback only logs how many
 * entries came back.
 */
package com.galdarix.uhome.uplus.seasia.baseinit.pushmessage;

import android.content.BroadcastReceiver;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.loginpatch.AuthHelper;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;

public abstract class BaseEventReceiver extends BroadcastReceiver {

    public void forceToRefreshDeviceList() {
        boolean isLogin = AuthHelper.isLogin();
        Log.logger().debug("PushMessage, forceToRefreshDeviceList, isLogin={}", isLogin);
        if (isLogin) {
            // The callback treats its extra data as the device list. When that data is null, the
            // logged count is the string "0" rather than a size.
            UpUserDomainInjection.provideUserDomain().getUser()
                    .refreshDeviceList(v -> Log.logger().debug("PushMessage, forceToRefreshDeviceList, upUpUserDomain.refreshDeviceList success, deviceList.size = {}",
                    ((v.getExtraData() == null) ? "0" : v.getExtraData().size())));
        }else {
            Log.logger().debug("PushMessage, isLogin = false, cannot refreshDeviceList.");
        }
    }
}
