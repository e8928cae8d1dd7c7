/*
 * Closes the current H5 page, first forwarding to a target page when the page is a login page that
 * carries one. The target comes from the targetUrl query parameter, decoded from URL-safe Base64.
 * It is opened through VirtualDomain only if it is a full URI and it either needs no login or the
 * user is already logged in. The activity is finished at the end on every path.
 */
package com.galdarix.uhome.uplus.lite.hainer.plugins

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection
import com.galdarix.uhome.uplus.foundation.UpUserLoginState
import com.galdarix.uhome.uplus.lite.hainer.utils.HainerLog
import com.galdarix.uhome.uplus.lite.hainer.utils.UrlUtil
import com.galdarix.uhome.vdn.VirtualDomain

class ManualCloseH5pagePlugin {

    fun doCloseH5Page(currentActivity: Activity) {
        val curH5Url = currentActivity.intent?.getStringExtra("h5LoadUrl")
        HainerLog.logger()?.info("manualCloseH5page working,pageUrl=$curH5Url")
        if (UrlUtil.isLoginPage(curH5Url)) {
            val uri = Uri.parse(curH5Url)
            var targetUrl = UrlUtil.getParam(uri, "targetUrl")
            HainerLog.logger()?.info("manualCloseH5page working,origin targetUrl=$targetUrl")
            if (!TextUtils.isEmpty(targetUrl)) {
                HainerLog.logger()?.info("manualCloseH5page Base64 decode")
                try {
                    // If decoding throws, targetUrl keeps its raw parameter value, and that value
                    // goes through the full-URI check below.
                    val byteArr = Base64.decode(targetUrl, Base64.URL_SAFE)
                    targetUrl = String(byteArr)
                } catch (e: Exception) {
                    HainerLog.logger()?.error("manualCloseH5page decode targetUrl error", e)
                    e.printStackTrace()
                }
            }
            HainerLog.logger()?.info("manualCloseH5page working,targetUrl=$targetUrl")
            // Targets that fail the full-URI check, such as an empty one, skip navigation and only
            // exit.
            if (UrlUtil.isFullUri(targetUrl)) {
                val targetUri = Uri.parse(targetUrl)
                if (isNeedLogin(targetUri)) {
                    // A target that requires login while the user is logged out is dropped, so the
                    // page just closes.
                    if (isLogin()) {
                        HainerLog.logger()?.info("manualCloseH5page is login, goToPage targetUrl=$targetUrl")
                        VirtualDomain.getInstance().goToPage(targetUrl)
                    } else {
                        HainerLog.logger()?.info("manualCloseH5page targetUrl need login, but not login, only exitPage")
                    }
                } else {
                    HainerLog.logger()?.info("manualCloseH5page targetUrl no need login, goToPage targetUrl=$targetUrl")
                    VirtualDomain.getInstance().goToPage(targetUrl)
                }
            } else {
                HainerLog.logger()?.info("manualCloseH5page targetUrl is null, only exitPage")
            }
        } else {
            HainerLog.logger()?.info("manualCloseH5page not login page, only exitPage")
        }
        HainerLog.logger()?.info("manualCloseH5page exitPage")
        // Reached on every path, after goToPage when navigation was started.
        currentActivity.finish()
    }

    private fun isNeedLogin(uri: Uri): Boolean {
        val authValue = UrlUtil.getParam(uri, "needAuthLogin")
        HainerLog.logger()?.info("manualCloseH5page isNeedLogin authValue=$authValue")
        // Case-insensitive match on "1"; a missing parameter gives false, meaning no login is
        // needed.
        return "1".equals(authValue, true)
    }

    private fun isLogin(): Boolean {
        // Only the LOGGED_IN state counts; every other login state is treated as logged out.
        val isLogin = UpUserDomainInjection.provideUserDomain().loginState == UpUserLoginState.LOGGED_IN
        HainerLog.logger()?.info("manualCloseH5page isLogin login={}", isLogin)
        return isLogin
    }
}
