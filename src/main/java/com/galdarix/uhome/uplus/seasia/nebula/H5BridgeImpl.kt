/*
 * Lets modules push events to the page: sendDataWarpToWeb passes the action and the data's JSON
 * text to messageSender.sendEventToH5, and null data is sent as null. Every other method does
 * nothing, and the callback argument is never invoked.
 */
package com.galdarix.uhome.uplus.seasia.nebula

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5Bridge
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5CallBack
import com.alipay.mobile.h5container.api.H5Event
import com.galdarix.uhome.uplus.lite.hainer.ContainerPluginManager

class H5BridgeImpl(private var messageSender: ContainerPluginManager.MessageSender) : H5Bridge {
    override fun onRelease() {
    }

    override fun sendDataWarpToWeb(
        action: String,
        data: JSONObject?,
        callback: H5CallBack?
    ) {
        messageSender.sendEventToH5(action, data?.toString())
    }

    override fun sendToNative(event: H5Event?) {
    }

    override fun sendToNative(event: H5Event?, interceptor: H5BridgeContext?) {
    }

    override fun sendToWeb(event: H5Event?) {
    }

    override fun sendToWeb(action: String?, data: JSONObject?, callback: H5CallBack?) {
    }

    override fun monitorBridgeLog(
        action: String?,
        data: JSONObject?,
        type: String?
    ) {
    }
}
