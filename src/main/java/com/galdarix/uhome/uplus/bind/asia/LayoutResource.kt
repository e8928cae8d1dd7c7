/*
 * Maps a bind page id to the layout resource this module supplies for it, covering only the
 * wifi-connect and bind-finish pages.
 */
package com.galdarix.uhome.uplus.bind.asia

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.protocol.BindPageId

internal enum class LayoutResource(private val bindPageId: BindPageId, private val layoutId: Int) {
    LAYOUT_WIFI_WIFICONNECT(
        BindPageId.PAGE_WIFI_WIFICONNECT,
        R.layout.activity_wifi_connect_asia
    ),
    LAYOUT_FINISH_BINDFINISH(BindPageId.PAGE_FINISH_BINDFINISH, R.layout.activity_bind_finish);

    companion object {
        const val LAYOUT_RESOURCE_DEFAULT = -1

        /**
         * Scans the entries in order and returns the first match; any other page gets -1, meaning
         * this module has no layout for it.
         */
        fun getLayout(bindPageId: BindPageId): Int {
            for (resource in entries) {
                if (resource.bindPageId == bindPageId) {
                    return resource.layoutId
                }
            }
            return LAYOUT_RESOURCE_DEFAULT
        }
    }
}
