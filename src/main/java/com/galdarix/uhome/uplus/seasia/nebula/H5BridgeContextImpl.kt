/*
 * Gives each module call a bridge context whose only working reply path is
 * sendBridgeResult(JSONObject), which serialises the result and passes it to callBack. The other
 * send methods do nothing and return false where they return a value. getActivity returns the
 * Activity passed in.
 */
package com.galdarix.uhome.uplus.seasia.nebula

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5CallBack
import com.alipay.mobile.h5container.api.H5Event
import com.galdarix.uhome.uplus.lite.hainer.browse.CallBackFunction

class H5BridgeContextImpl(
    val mActivity: Activity,
    val callBack: CallBackFunction?
) :
    H5BridgeContext {
    override fun sendBridgeResult(key: String?, value: Any?): Boolean {
        return false
    }

    /**
     * A null callBack drops the result but still returns true. A null result is sent as the text
     * null.
     */
    override fun sendBridgeResult(result: JSONObject?): Boolean {
        callBack?.onCallBack(result.toString())
        return true
    }

    override fun sendSuccess() {
    }


    override fun sendError(code: Int, message: String?) {
    }

    override fun sendError(event: H5Event?, error: H5Event.Error?): Boolean {
        return false
    }

    override fun sendBridgeResultWithCallbackKept(result: JSONObject?): Boolean {
        return false
    }

    override fun sendBridgeResultWithCallbackKept(key: String?, value: Any?): Boolean {
        return false
    }

    override fun sendNoRigHtToInvoke() {}
    override fun sendNoRigHtToInvoke4NewJSAPIPermission() {}
    override fun sendNotGrantPermission() {}
    override fun getActivity(): Activity {
        return mActivity
    }

    override fun getId(): String? {
        return null
    }

    override fun getInvokeType(): String? {
        return null
    }

    override fun sendToWeb(action: String?, data: JSONObject?, callback: H5CallBack?) {
    }

    override fun useCancel() {
    }
}
