/*
 * Holds feature switches, currently only map search, which starts enabled; toString renders the
 * value for logging.
 */
package com.galdarix.uhome.seasia.scene.toggle

/**
 * 功能开关，默认都开启
 */
class SceneToggle {

    /**
     * 是否开启地图搜索功能
     * 默认开启地图搜索功能
     */
    var googleMapSearchEnabled: Boolean = true

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("SceneToggle(")
        sb.append("googleMapSearchEnabled=")
        sb.append(googleMapSearchEnabled)
        sb.append(")")
        return sb.toString()
    }
}
