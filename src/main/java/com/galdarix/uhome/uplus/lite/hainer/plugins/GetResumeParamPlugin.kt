/*
 * Hands the H5 caller the resume parameters saved for the current page. They are stored in memory
 * as one JSON object keyed by URL fragments; the first key found inside the page's h5LoadUrl is
 * returned and removed, so each entry is delivered once. The callback carries a fixed retCode and
 * retInfo, with retData left null when nothing matched. A JSONException is only logged, and then
 * no callback is sent.
 */
package com.galdarix.uhome.uplus.lite.hainer.plugins

import android.app.Activity
import android.text.TextUtils
import com.galdarix.uhome.uplus.lite.hainer.browse.CallBackFunction
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import org.json.JSONException
import org.json.JSONObject

class GetResumeParamPlugin {

    fun getResumeParam(
        currentActivity: Activity,
        function: CallBackFunction,
    ) {
        try {
            val logger = HainerLog.logger()
            logger?.info("getResumeParam working")
            val resumeParamsStr = UpStorageInjection.getStorage().getMemoryString("resume_params", "")
            var resumeRet: JSONObject? = null
            // An empty store skips matching entirely, so retData stays null.
            if (!TextUtils.isEmpty(resumeParamsStr)) {
                val curH5Url = currentActivity.intent?.getStringExtra("h5LoadUrl")
                val resumeParamsJson = JSONObject(resumeParamsStr)
                val jsonIt = resumeParamsJson.keys()
                while (jsonIt.hasNext()) {
                    val key = jsonIt.next()
                    // Matching is by substring, so key "detail" matches a page URL such as
                    // "page/detail?id=1".
                    if (curH5Url!!.contains(key)) {
                        resumeRet = resumeParamsJson.getJSONObject(key)
                        val newLogger = HainerLog.logger()
                        newLogger?.info("GetResumeParamPlugin matched key=$key, resumeParams=$resumeRet")
                        resumeParamsJson.remove(key)
                        // Once the last key is removed, an empty string is written instead of
                        // "{}", so the isEmpty check above skips parsing on the next call.
                        val newResumePramStr = if (resumeParamsJson.length() == 0) {
                            ""
                        } else {
                            resumeParamsJson.toString()
                        }
                        UpStorageInjection.getStorage().putMemoryString("resume_params", newResumePramStr)
                        // Only the first matching key, in the JSON object's key order, is consumed
                        // per call.
                        break
                    }
                }
            }
            val callBackResultJson = JSONObject()
            callBackResultJson.put("retCode", "000000")
            callBackResultJson.put("retInfo", "操作成功")
            callBackResultJson.put("retData", resumeRet)
            function.onCallBack(callBackResultJson.toString())
        } catch (ex: JSONException) {
            HainerLog.logger()?.warn(ex.message, ex)
        }
    }
}
