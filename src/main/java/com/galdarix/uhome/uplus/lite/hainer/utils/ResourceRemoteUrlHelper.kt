package com.galdarix.uhome.uplus.lite.hainer.utils

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo

object ResourceRemoteUrlHelper {

    /** True when the resource has an online page (an http(s) remote URL) to open instead. */
    @JvmStatic
    fun canOpenRemoteUrl(info: UpResourceInfo?): Boolean {
        val remoteUrl = info?.remoteUrl ?: return false
        return remoteUrl.startsWith("http://", true) || remoteUrl.startsWith("https://", true)
    }
}
