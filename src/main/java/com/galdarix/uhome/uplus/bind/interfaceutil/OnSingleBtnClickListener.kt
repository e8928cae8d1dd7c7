package com.galdarix.uhome.uplus.bind.interfaceutil

/**
 * 通用dialog单按钮点击事件
 */
interface OnSingleBtnClickListener {
    /**
     * 按钮点击
     */
    fun onSingleBtnClick()
}
