/*
 * Single-method listener that receives the new location status as a boolean.
 */
package com.galdarix.uhome.seasia.plugin.uplocationplugin

interface LocationStatusChanged {
    /**
     * 当location状态发生变化
     */
    fun onLocationStatusChanged(status: Boolean)
}
