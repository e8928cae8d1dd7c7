/*
 * Starts the device SDK with the app's id and key, automatic router-info updates off, no extra
 * features and area 3. Success is reported by assigning STATE_STARTED to the shared SDK state, so
 * SDKStartStateProperty's listener connects to the cloud and starts scanning. Failure is only
 * logged at debug level, and the shared state is left unchanged.
 */
package com.galdarix.uhome.uplus.bind.domain.sdk

import android.content.Context
import com.galdarix.uhome.upbase.util.AppUtils
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.usdk.api.uSDKManager
import com.galdarix.uhome.usdk.api.uSDKStartOptions
import com.galdarix.uhome.usdk.api.uSDKState
import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager
import com.galdarix.uhome.usdk.base.api.ICallback
import com.galdarix.uhome.usdk.base.api.uSDKError

class SDKStarter(val context: Context) {

    fun start() {
        // Runs before the options are built, so it happens on every start call, even if startSDK
        // later fails.
        uSDKSystemCapabilityManager.sharedInstance().unbindConfigurableFoundOff()
        val options = uSDKStartOptions.Builder()
            .setAppID(AppUtils.getAppId())
            .setAppKey(AppUtils.getAppKey())
            .isEnableAutoUpdateRouterInfo(false)
            .setFeatures(uSDKManager.SDK_FEATURE_NONE)
            .setArea(3)
            .build()
        loggerClient.debug("BindingDevice startSDK start")
        uSDKManager.getSingleInstance().startSDK(options, object : ICallback<Void> {
            override fun onSuccess(aVoid: Void?) {
                loggerClient.debug("BindingDevice startSDK success")
                SDKStartStateProperty.sdkStartState.sdkAttribute = uSDKState.STATE_STARTED
            }

            override fun onFailure(uSDKError: uSDKError) {
                loggerClient.debug("BindingDevice startSDK error uSDKError={}", uSDKError.toString());
            }
        })
    }
}
