/*
 * Handles the page's "setNebulaTitleBar" request by showing or hiding the hosting activity's
 * title_bar CustomizeTitleView. When the bar is shown it also sets the text and, if one is given,
 * the color. The view is looked up on the calling thread but changed in a Runnable handed to
 * MainLooper.runOnUiThread, so the reply and onInterrupt may come before the bar changes. The
 * reply is a fixed success JSON whether or not the request parsed, and other messages pass on via
 * onContinue.
 */
package com.galdarix.uhome.uplus.lite.hainer.interceptor.request

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils

import com.galdarix.uhome.uplus.lite.hainer.R
import com.galdarix.uhome.uplus.lite.hainer.interceptor.Interceptor
import com.galdarix.uhome.uplus.lite.hainer.interceptor.InterceptorCallback
import com.galdarix.uhome.uplus.lite.hainer.interceptor.MainLooper
import com.galdarix.uhome.uplus.lite.hainer.message.Message
import com.galdarix.uhome.uplus.lite.hainer.message.RequestMessage
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.view.CustomizeTitleView

import org.json.JSONException
import org.json.JSONObject

/**
 * 标题栏控制
 */
class ShowTitleInterceptor : Interceptor {
    private var context: Context? = null
    private val intercepterName = "setNebulaTitleBar"

    override fun init(context: Context) {
        this.context = context
        // logger() is asserted non-null here and in the JSON catch below, so the logger must exist
        // before init runs or this throws.
        HainerLog.logger()!!.info("H5Container::", "ShowTitleInterceptor init.")
    }

    override fun process(message: Message, callback: InterceptorCallback) {
        if (message is RequestMessage) {
            val request = message.requestName
            if (intercepterName == request) {
                //无需连续调用，直接调用结束
                val paramsJson = message.data
                try {
                    val json = JSONObject(paramsJson)
                    // optBoolean gives false when "show" is missing, so such a request hides the
                    // bar.
                    val parameters = json.optBoolean("show")
                    val title = JSONObject(paramsJson).optString("title")
                    // optString returns an empty string when "color" is absent, and the color is
                    // applied only when the string is non-empty.
                    val titleColor = JSONObject(paramsJson).optString("color")
                    val activity = context as Activity?
                    val titleView = activity!!.findViewById<CustomizeTitleView>(R.id.title_bar)
                    val run = Runnable {
                        if (parameters) {
                            titleView.setTitleText(title)
                            if (!TextUtils.isEmpty(titleColor)) {
                                try {
                                    // Color.parseColor accepts forms such as "#RRGGBB" or
                                    // "#AARRGGBB" and throws IllegalArgumentException on anything
                                    // else. In that case the catch keeps the old color, but the
                                    // new text set above stays.
                                    titleView.setTitleTextColor(Color.parseColor(titleColor))
                                } catch (e: IllegalArgumentException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // Runs for both show and hide, so "show" false hides the bar without
                        // touching its text or color.
                        titleView.setTitleBarVisible(parameters)
                    }
                    MainLooper.runOnUiThread(run)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val retParamObj = JSONObject()
                try {
                    retParamObj.put("retCode", "000000")
                    retParamObj.put("retInfo", "操作成功")
                    retParamObj.put("retData", "")
                    message.data = retParamObj.toString()
                } catch (e: JSONException) {
                    HainerLog.logger()!!.warn(e.message, e)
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
