package com.galdarix.uhome.uplus.lite.hainer.utils

import android.webkit.WebView
import com.galdarix.uhome.uplus.lite.hainer.HainerInjection

/**
 * Injects the page monitor script (asset hainer/aegis.js) when the container configuration asks
 * for it (injectJsAegis).
 */
object InjectAegisJs {

    private const val AEGIS_JS = "hainer/aegis.js"

    @JvmStatic
    fun injectJs(view: WebView) {
        if (HainerInjection.getInstance().hainerUrlConfigData?.injectJsAegis != true) {
            return
        }
        val js = FileUtil.assetFile2Str(view.context, AEGIS_JS)
        if (!js.isNullOrEmpty()) {
            view.evaluateJavascript(js, null)
        }
    }
}
