package com.galdarix.uhome.uplus.bind.interfaceutil

/**
 * 前后台切换监听
 */
interface ForegroundSwitchListener{
    /**
     * 前后台切换回调
     * @param isFrontDesk true在前台，false在后台
     */
    fun change(isFrontDesk: Boolean)
}
