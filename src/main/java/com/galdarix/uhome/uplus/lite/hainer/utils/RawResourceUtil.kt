package com.galdarix.uhome.uplus.lite.hainer.utils

import android.content.Context
import com.galdarix.uhome.uplus.config.R

object RawResourceUtil {

    /**
     * The error page for a container URL: without its own title when the native title bar is
     * shown (show_title_bar=true), else with it. Null when it cannot be read.
     */
    @JvmStatic
    fun getErrorPageHtmlByPlatform(context: Context, url: String): String? {
        val showTitleBar = "true".equals(UrlUtil.getUrlParams(url, "show_title_bar"), true)
        val rawId = if (showTitleBar) R.raw.h5_page_error_no_title else R.raw.h5_page_error
        return try {
            context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            HainerLog.logger().error("getErrorPageHtmlByPlatform error", e)
            null
        }
    }
}
