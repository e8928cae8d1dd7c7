package com.galdarix.uhome.uplus.lite.hainer.utils

object H5UrlHelper {

    /** The URL without its query and fragment, e.g. a resource file's path. */
    @JvmStatic
    fun purifyUrl(url: String): String {
        var end = url.length
        val query = url.indexOf('?')
        if (query >= 0) end = query
        val fragment = url.indexOf('#')
        if (fragment in 0 until end) end = fragment
        return url.substring(0, end)
    }
}
