/*
 * Callback for a dialog with left, middle and right buttons.
 */
package com.galdarix.uhome.uplus.bind.interfaceutil

interface OnThreeBtnClickListener {
    /**
     * 左侧按钮点击
     */
    fun onLeftBtnClick()

    /**
     * 中间按钮点击
     */
    fun onMidBtnClick()

    /**
     * 右侧按钮点击
     */
    fun onRightBtnClick()
}
