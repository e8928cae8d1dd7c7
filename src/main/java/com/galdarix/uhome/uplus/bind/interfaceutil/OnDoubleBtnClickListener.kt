/*
 * Callback for a dialog with a left button and a right button.
 */
package com.galdarix.uhome.uplus.bind.interfaceutil

interface OnDoubleBtnClickListener {
    /**
     * 左侧按钮点击
     */
    fun onLeftBtnClick()

    /**
     * 右侧按钮点击
     */
    fun onRightBtnClick()
}
