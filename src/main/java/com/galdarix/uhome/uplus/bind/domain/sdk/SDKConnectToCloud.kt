/*
 * Hands the logged-in user's id and token to the device SDK so it can reach the cloud, or clears
 * them to disconnect. If reading either value throws, the exception is logged and whatever was
 * read so far, possibly null, is still passed to the SDK. A userId read before a failing token
 * read is kept.
 */
package com.galdarix.uhome.uplus.bind.domain.sdk

import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.api.uSDKUserInfo

class SDKConnectToCloud {

    fun connectToCloud() {
        loggerClient.debug("BindingDevice connectToCloud start")
        var userId: String? = null
        var token: String? = null
        try {
            userId = UpUserDomainInjection.provideUserDomain().authData.uHomeUserId
            token = UpUserDomainInjection.provideUserDomain().authData.uHomeToken
        } catch (ex: Exception) {
            // the token is never written to the log
            loggerClient.error("BindingDevice connectToCloud error userId={}, token={}", userId, null)
        }
        val userInfo: uSDKUserInfo = uSDKUserInfo.Builder()
            .setUserID(userId)
            .setUserToken(token)
            .build()

        // The SDK's returned result is logged at error level whether or not it signals a failure.
        val error = uSDKDeviceManager.getSingleInstance().setUserInfo(userInfo)
        loggerClient.error("BindingDevice connectToCloud error={}", error)
    }

    fun disconnectToCloud() {
        // Passing null user info is how the connection is dropped.
        val error = uSDKDeviceManager.getSingleInstance().setUserInfo(null)
        loggerClient.error("BindingDevice disconnectToCloud error={}", error)
    }


}
