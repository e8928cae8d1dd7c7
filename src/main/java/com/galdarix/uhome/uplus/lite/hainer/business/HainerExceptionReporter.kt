/*
 * Collects per-page state through its setters and properties. Each report path, whether native,
 * no-plugin or missing file, builds a detail object and ends in reportException. That method
 * checks the toggle, wraps baseInfo and detail into one JSON report, logs it and hands its string
 * to the crash manager. Any exception along the way is logged and does not reach the caller.
 */
package com.galdarix.uhome.uplus.lite.hainer.business

import android.util.Log
import com.galdarix.uhome.crash.monitor.config.UpCrashManager
import com.galdarix.uhome.uplus.lite.hainer.Constant
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import org.json.JSONObject

/**
 * Reports a container page's exceptions as user exceptions of the crash module, with the page's
 * URL, resource and JS-bridge state as base info. A reason is reported only when the container
 * configuration's exception toggle opens it ("Open" list).
 */
class HainerExceptionReporter {

    /**
     * Base-info state stays null or false until set and is read at report time, so each report
     * carries whatever was set before it.
     */
    private var url: String? = null
    private var jsBridgeVersion: String? = null
    private var jsBridgeInjected = false
    var isDeviceResource = false
    var resName: String? = null
    var resVersion: String? = null

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setJsBridgeVersion(version: String?) {
        jsBridgeVersion = version
    }

    fun setJsBridgeInjected(injected: Boolean) {
        jsBridgeInjected = injected
    }

    fun getReportEnable(reasonName: String): Boolean {
        // With no loaded configuration or no open entry, every reason is off.
        val open = HainerInjection.getInstance().hainerUrlConfigData?.exceptionToggle?.open ?: return false
        return open.contains(reasonName)
    }

    fun reportNativeException(name: String?, e: Throwable) {
        val detail = JSONObject()
        detail.put("name", name)
        detail.put("message", e.message)
        detail.put("stack", Log.getStackTraceString(e))
        reportException(Constant.REPORT_NAME_NATIVE_EXCEPTION, Constant.REASON_NAME_NATIVE_EXCEPTION, detail)
    }

    /** An exception outside any plugin call; detail names where it happened. */
    fun reportNativeExceptionNoPlugin(detail: JSONObject, e: Throwable) {
        // This writes into the caller's object, so the caller's detail gains the message and
        // stack.
        detail.put("message", e.message)
        detail.put("stack", Log.getStackTraceString(e))
        reportException(Constant.REPORT_NAME_NATIVE_EXCEPTION, Constant.REASON_NAME_NATIVE_EXCEPTION, detail)
    }

    fun reportResFileNotFoundException(url: String, e: Exception) {
        val detail = JSONObject()
        detail.put("file", url)
        detail.put("message", e.message)
        reportException(Constant.REPORT_NAME_FILE_NOT_FOUND, Constant.REASON_NAME_FILE_NOT_FOUND, detail)
    }

    fun reportException(reportName: String, reasonName: String, detail: JSONObject?) {
        try {
            // The toggle is checked first, so a closed reason builds no JSON.
            if (!getReportEnable(reasonName)) {
                return
            }
            val baseInfo = JSONObject()
            // org.json drops a key whose value is null, so an unset URL, resource name or version
            // is left out of baseInfo.
            baseInfo.put("URL", url)
            baseInfo.put("resName", resName)
            baseInfo.put("resVersion", resVersion)
            baseInfo.put("isDeviceResource", isDeviceResource)
            baseInfo.put("jsBridgeVersion", jsBridgeVersion)
            baseInfo.put("jsBridgeInjected", jsBridgeInjected)
            val report = JSONObject()
            report.put("baseInfo", baseInfo)
            // A null detail is likewise left out of the report.
            report.put("detail", detail)
            HainerLog.logger().error("reportException reportName={},reasonName={},detail={}", reportName, reasonName, report)
            UpCrashManager.reportUserException(reportName, reasonName, report.toString())
        } catch (e: Exception) {
            HainerLog.logger().error("reportException exception", e)
        }
    }
}
