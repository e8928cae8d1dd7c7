/*
 * Delivers native messages to the page by building an AlipayJSBridge._handleMessageFromNative call
 * and evaluating it in the WebView. A config flag picks the form of the call. In one form, the
 * message is spliced in as a raw expression with only its single quotes escaped. In the other, it
 * is passed as a single-quoted string escaped by escapeJsString. The call is evaluated directly on
 * the main thread and posted to the WebView from any other thread.
 */
package com.galdarix.uhome.uplus.lite.hainer.core

import android.os.Looper
import android.webkit.WebView

import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog

/**
 * JS消息通道
 */
class SendEngineImpl( private val engine: WebView ) : SendEngine{

    override fun sendToJS(message: String?) {
        //给原始message中的"单引号"添加转义符，以字符串传入时同时转义反斜杠与换行符，避免 evaluateJavascript 时截断语句
        HainerLog.logger()?.error("SendEngineImpl origin message=$message")
        val replacedMessage = message?.replace("'", "\\'")
        HainerLog.logger()?.error("SendEngineImpl replaced message=$replacedMessage")
        val messageBridgeMethod = if (HainerInjection.getInstance().hainerUrlConfigData?.exceptionToggle?.settings?.dataFormatByFastJson == true) {
            String.format("javascript:AlipayJSBridge._handleMessageFromNative(%s);", replacedMessage)
        } else {
            // String.format turns a null message into 'null'; the input it's becomes 'it\'s'.
            String.format("javascript:AlipayJSBridge._handleMessageFromNative('%s');", message?.let { escapeJsString(it) })
        }
        //如果是主线程运行，则评估Javascript，否则，post来运行评估Javascript
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            engine.evaluateJavascript(messageBridgeMethod, null)
        } else {
            // Off the main thread, post queues the evaluation onto the WebView's UI thread, where
            // WebView calls must run.
            engine.post { engine.evaluateJavascript(messageBridgeMethod, null) }
        }
    }

    private fun escapeJsString(value: String): String {
        val builder = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> builder.append("\\\\")
                '\'' -> builder.append("\\'")
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\u2028' -> builder.append("\\u2028")
                '\u2029' -> builder.append("\\u2029")
                else -> builder.append(c)
            }
        }
        return builder.toString()
    }
}
