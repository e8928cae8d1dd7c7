/*
 * Registers a listener on the process-wide SDK state so that, once the SDK has started and the
 * user is logged in, the SDK gets cloud credentials, discovery is set up and scanning begins.
 * STATE_STARTED is assigned by the starter's success callback or by the broadcast receiver.
 */
package com.galdarix.uhome.uplus.bind.domain.sdk

import android.content.Context
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager
import com.galdarix.uhome.uplus.bind.domain.login.LoginState
import com.galdarix.uhome.uplus.bind.domain.property.Property
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.usdk.api.uSDKManager
import com.galdarix.uhome.usdk.api.uSDKState
import java.beans.PropertyChangeEvent

/**
 * 监听 uSDK 启动状态，启动成功且已登录时连接云端并开始扫描
 */
class SDKStartStateProperty(context: Context) : Property(context) {

    companion object {
        /**
         * Created with whatever state the SDK reports when the companion is first loaded, and
         * shared by the starter and the receiver.
         */
        var sdkStartState = SDKStartState(uSDKManager.getSingleInstance().getSDKState())
    }

    override fun addProperty() {
        loggerClient.debug("BindingDevice SDKStartStateProperty addProperty")
        sdkStartState.addProperty { event: PropertyChangeEvent ->
            loggerClient.debug(
                "BindingDevice SDKStartStateProperty addProperty result propertyName={},newValue={},oldValue={},isLogin={}",
                event.propertyName,
                event.newValue,
                event.oldValue,
                LoginState.isLogin()
            )
            // Both conditions must hold; a start seen while logged out triggers nothing here.
            if (event.newValue == uSDKState.STATE_STARTED && LoginState.isLogin())
            {
                //SDK 启动成功后，链接到云端
                SDKConnectToCloud().connectToCloud()
                // SDK 启动成功后，初始化设备发现
                DiscoveryManager.init()
                //开始 SDK启动成功后，开始扫描
                DiscoveryManager.getInstance().startScan(context)
            }
        }
    }
}
