/*
 * Handles the page's "processBack" request, which tells the hosting HainerActivity whether the
 * page handles the physical back key itself. It reads the boolean "process" from the request JSON
 * and stores it in isHandlePhysical. It then replaces the message data with a fixed success reply
 * and ends the request with onInterrupt. Any other message goes on through onContinue.
 */
package com.galdarix.uhome.uplus.lite.hainer.interceptor.request

import android.content.Context

import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity
import com.galdarix.uhome.uplus.lite.hainer.interceptor.Interceptor
import com.galdarix.uhome.uplus.lite.hainer.interceptor.InterceptorCallback
import com.galdarix.uhome.uplus.lite.hainer.message.Message
import com.galdarix.uhome.uplus.lite.hainer.message.RequestMessage
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog

import org.json.JSONException
import org.json.JSONObject

/**
 * H5里拦截返回键
 */
class ProcessBackInterceptor : Interceptor {
    private var context: Context? = null
    private val intercepterName = "processBack"

    override fun init(context: Context) {
        this.context = context
        HainerLog.logger()?.info("ProcessBackInterceptor init.")
    }

    override fun process(message: Message, callback: InterceptorCallback) {
        if (message is RequestMessage) {
            val request = message.requestName
            if (intercepterName == request) {
                HainerLog.logger()?.info("ProcessBackInterceptor pluginName=$intercepterName")
                val paramsJson = message.data
                // Stays null when the request has no data, and the elvis below turns that into
                // false, so a call without parameters turns back-key interception off.
                var isHandle: Boolean? = null
                try {
                    if (paramsJson != null) {
                        val paramsObj = JSONObject(paramsJson)
                        // A missing or non-boolean "process" also gives false.
                        isHandle = paramsObj.optBoolean("process", false)
                    }
                    (context as HainerActivity).isHandlePhysical = isHandle ?: false
                } catch (e: Exception) {
                    e.printStackTrace()
                    HainerLog.logger()?.warn("processBack is ", e)
                }
                val retParamObj = JSONObject()
                try {
                    // The reply is the same whether or not reading the flag failed, so a bad
                    // request still looks successful to the page.
                    retParamObj.put("retCode", "000000")
                    retParamObj.put("retInfo", "操作成功")
                    retParamObj.put("retData", "")
                    message.data = retParamObj.toString()
                } catch (e: JSONException) {
                    HainerLog.logger()?.warn(e.message, e)
                }

                callback.onInterrupt(message, null)
            } else {
                callback.onContinue(message)
            }
        } else {
            callback.onContinue(message)
        }
    }
}
