/*
 * Opens the HomeGPT page for an H5 call and reports a fixed success result to the caller. When the
 * current page is marked as a device resource, its deviceId is appended to the target URL. With no
 * network, the method only shows a toast and returns without calling back.
 */
package com.galdarix.uhome.uplus.lite.hainer.plugins

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.galdarix.uhome.uplus.lite.hainer.R
import com.galdarix.uhome.uplus.lite.hainer.browse.CallBackFunction
import com.galdarix.uhome.uplus.lite.hainer.utils.UpResourceUtil
import com.galdarix.uhome.uplus.net.NetInjection
import com.galdarix.uhome.uplus.ui.widget.MToast
import com.galdarix.uhome.vdn.VirtualDomain
import org.json.JSONObject

class OpenSpeechViewPlugin {

    fun openSpeechView(
        activity: Activity,
        function: CallBackFunction,
    ) {
        // blockingSingle blocks the calling thread until the connectivity result arrives; the
        // toast itself is posted to the UI thread.
        if (!NetInjection.provideIsNetConnected().executeUseCase().blockingSingle()) {
            activity.runOnUiThread {
                MToast(activity, UpResourceUtil.localization("no_network", activity.getString(R.string.hainer_net_error)))
            }
            return
        }
        val sb = StringBuilder()
        sb.append(URL_HOME_GPT)
        val curH5Url = VirtualDomain.getPageOriginUrl(activity.intent)
        val deviceId = getDeviceIdFromOriginalUrl(curH5Url)
        if (!TextUtils.isEmpty(deviceId)) {
            // URL_HOME_GPT already contains a query string, so the extra parameter is joined with
            // "&".
            sb.append("&deviceId=").append(deviceId)
        }
        val onlineUrl = sb.toString()
        VirtualDomain.getInstance().goToPage(onlineUrl)
        val callBackResultJson = JSONObject()
        callBackResultJson.put("retCode", "000000")
        callBackResultJson.put("retInfo", "操作成功")
        function.onCallBack(callBackResultJson.toString())
    }

    fun getDeviceIdFromOriginalUrl(originalUrl: String?): String {
        if (TextUtils.isEmpty(originalUrl)) {
            return ""
        }
        val uri = Uri.parse(originalUrl)
        // For "...?isDeviceResource=1&deviceId=abc" this returns "abc"; without isDeviceResource=1
        // the deviceId is ignored and "" is returned.
        return if ("1" == uri.getQueryParameter("isDeviceResource")) {
            uri.getQueryParameter("deviceId") ?: ""
        } else {
            ""
        }
    }

    companion object {

        const val KEY_FLOAT = "up_float_online_service_param"
        const val URL_HOME_GPT = "mpaas://HomeGPT?checkGuestMode=1&needAuthLogin=1"
    }
}
