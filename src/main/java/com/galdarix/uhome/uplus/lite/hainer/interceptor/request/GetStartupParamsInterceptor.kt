/*
 * Answers the page's "getStartupParams" request from the hosting HainerActivity's start URL. For
 * each name in the request's "key" array it stores that URL parameter in a JSON object, or the
 * whole URL when the name is "url", and writes the object back as the message data. Matching
 * requests end with onInterrupt, and all other messages pass on through onContinue.
 */
package com.galdarix.uhome.uplus.lite.hainer.interceptor.request

import android.content.Context

import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity
import com.galdarix.uhome.uplus.lite.hainer.interceptor.Interceptor
import com.galdarix.uhome.uplus.lite.hainer.interceptor.InterceptorCallback
import com.galdarix.uhome.uplus.lite.hainer.message.Message
import com.galdarix.uhome.uplus.lite.hainer.message.RequestMessage
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil

import org.json.JSONObject

/**
 * 获取webview地址中的参数
 */
class GetStartupParamsInterceptor : Interceptor {
    /**
     * Set by init; process casts it to HainerActivity, so init must receive that activity before
     * any request arrives.
     */
    private var context: Context? = null
    private val intercepterName = "getStartupParams"

    override fun init(context: Context) {
        this.context = context
        HainerLog.logger()?.info("GetStartupParamsInterceptor init.")
    }

    override fun process(message: Message, callback: InterceptorCallback) {
        if (message is RequestMessage) {
            val request = message.requestName
            if (intercepterName == request) {
                HainerLog.logger()?.info("GetStartupParamsInterceptor pluginName=$intercepterName")
                try {
                    val parames = message.data
                    // optJSONArray gives null when "key" is missing or is not an array.
                    // keys.length() then throws, the catch logs it, and the message keeps its
                    // original data.
                    val keys = JSONObject(parames).optJSONArray("key")
                    val pageUrl = (context as HainerActivity).startUrl
                    val retData = JSONObject()
                    for (i in 0 until keys.length()) {
                        val key = keys.getString(i)
                        if ("url" == key) {
                            retData.put("url", pageUrl) //参数名为 url 时，不进行解析
                        } else {
                            retData.put(key, UrlUtil.getUrlParams(pageUrl, key!!))
                        }
                    }
                    message.data = retData.toString()
                } catch (e: Exception) {
                    HainerLog.logger()?.warn(e.message, e)
                }
                // Reached even when parsing failed, so the request is always answered, possibly
                // with its unchanged input.
                callback.onInterrupt(message, null)
            } else {
                callback.onContinue(message)
            }
        } else {
            callback.onContinue(message)
        }
    }
}
