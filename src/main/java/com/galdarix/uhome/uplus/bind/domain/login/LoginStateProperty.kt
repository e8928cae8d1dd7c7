/*
 * Registers a listener on the single login state held in the companion, which resets discovery
 * data when the user logs out. Every caller that assigns
 * LoginStateProperty.loginState.loginAttribute, such as the user domain listener, drives this
 * listener, because the state object is shared across the process through the companion.
 */
package com.galdarix.uhome.uplus.bind.domain.login

import android.content.Context
import com.galdarix.uhome.uplus.bind.asia.data.preference.ResourcePersistence
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.property.Property
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.uplus.foundation.UpUserLoginState
import com.galdarix.uhome.usdk.api.uSDKManager

class LoginStateProperty(context: Context) : Property(context) {

    companion object {
        /**
         * Starts as LOGGED_OUT until a login is assigned.
         */
        var loginState = LoginState(UpUserLoginState.LOGGED_OUT)
    }

    override fun addProperty() {
        loggerClient.debug("BindingDevice LoginStateProperty addProperty")
        loginState.addProperty { propertyChangeEvent ->
            loggerClient.debug(
                "BindingDevice LoginStateProperty addProperty result propertyName={},newValue={},oldValue={},sdkState={}",
                propertyChangeEvent.propertyName,
                propertyChangeEvent.newValue, propertyChangeEvent.oldValue, uSDKManager.getSingleInstance().sdkState
            )
            when {
                // Logging out clears the discovery scan results and the persisted app type names;
                // logging in only logs, and other values do nothing.
                propertyChangeEvent.newValue == UpUserLoginState.LOGGED_OUT -> {
                    //登出
                    loggerClient.debug("BindingDevice LoginStateProperty LOGGED_OUT")
                    DiscoveryManager.getInstance().clearScanData()
                    ResourcePersistence.clearAppTypeNames()
                }
                propertyChangeEvent.newValue == UpUserLoginState.LOGGED_IN -> {
                    //登入
                    loggerClient.debug("BindingDevice LoginStateProperty LOGGED_IN")
                }
            }
        }
    }

}
