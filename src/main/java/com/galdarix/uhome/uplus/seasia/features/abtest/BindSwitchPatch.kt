/*
 * Redirects navigation aimed at a fixed set of binding web pages to an mpaas binding address when
 * BindSwitchManager reports that a switch is needed. isNeedPatch checks the page's mainPart
 * against bindMap and the manager flag. patch then replaces the page URI with the mapped address,
 * keeps every query parameter, and moves the page to Stage.VDNS.
 */
package com.galdarix.uhome.uplus.seasia.features.abtest

import android.net.Uri
import com.galdarix.uhome.uplus.log.Log
import com.galdarix.uhome.vdn.autopatch.LogicPatch
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.navigator.PageUri
import com.galdarix.uhome.vdn.navigator.Stage

class BindSwitchPatch : LogicPatch {

    /**
     * Base target for every bindMap entry; some entries add an entranceType parameter to it.
     */
    private val bindingUrl = "mpaas://devicebind-sea"

    override fun getName(): String {
        return "BindSwitchPatch"
    }

    // 匹配url列表
    private val bindMap = mapOf(
        "https://home.vendor.example/uplussea/bind/homepage.html" to bindingUrl,
        "http://home.vendor.example/uplussea/bind/homepage.html" to bindingUrl,
        "https://home.vendor.example/uplussea/bind/deviceaddmodeladditional.html"
                to "$bindingUrl?entranceType=modeladditional",
        "https://home.vendor.example/uplusapp/bind/wificonnect.html"
                to "$bindingUrl?entranceType=collectwifiinfo",
        "https://home.vendor.example/uplusapp/bind/wifisettingalert.html"
                to "$bindingUrl?entranceType=collectwifiinfo"
    )

    override fun isNeedPatch(page: Page?): Boolean {
        val originUrl = page?.uri?.mainPart
        Log.logger().debug("BindSwitchPatch patch start url = $originUrl")
        return if (!originUrl.isNullOrEmpty()) {
            // Both the URL match and the manager flag must hold; a null or empty mainPart returns
            // false before either is checked.
            if (!bindMap.containsKey(originUrl) || !BindSwitchManager.getInstance().needSwitchUrl()) {
                Log.logger().debug("BindSwitchPatch end, isNeedPatch false, url = $originUrl")
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    /**
     * patch does not recheck the manager flag, so it relies on isNeedPatch having passed first; it
     * returns true whether or not the URL matched.
     */
    override fun patch(page: Page?): Boolean {
        val originUrl = page?.uri?.mainPart
        //符合匹配，则做url替换
        if (bindMap.containsKey(originUrl)) {
            val bindOpenUrl = bindMap[originUrl] ?: bindingUrl
            val newUrl = createBindOpenUrl(page, bindOpenUrl)
            page?.uri?.set(PageUri.create(newUrl))
            page?.uri?.setOriginPageInfo(newUrl) //强制保存originPageInfo
            page?.moveToStage(Stage.VDNS)
        }
        Log.logger().debug("BindSwitchPatch patch new url=" + page?.uri)
        return true
    }

    private fun createBindOpenUrl(page: Page?, newUrl: String): String {
        page ?: return ""
        val originUrl = page.originUrl
        Log.logger().debug("BindSwitchPatch originUrl=$originUrl")
        Log.logger().debug("BindSwitchPatch page.uri=${page.uri}")
        val builder: Uri.Builder = Uri.parse(newUrl).buildUpon()
        val keys: Set<String>? = page.uri?.query?.keys
        if (!keys.isNullOrEmpty()) {
            for (key in keys) {
                builder.appendQueryParameter(key, page.uri.getQueryAttribute(key))
            }
        }
        return builder.toString()
    }

    override fun getPriority(): Int {
        return 30
    }

    override fun removeTrigger(page: Page) {
    }


}
