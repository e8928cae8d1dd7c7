package com.galdarix.uhome.uplus.bind.interfaceutil

/**
 * Two-button dialog where both buttons report the checkbox state.
 */
interface OnCheckPermissionListener {
    /**
     * 左侧按钮点击
     *
     * @param isChecked checkbox是否选中
     */
    fun onLeftBtnClick(isChecked: Boolean)

    /**
     * 右侧按钮点击
     *
     * @param isChecked checkbox是否选中
     */
    fun onRightBtnClick(isChecked: Boolean)
}
