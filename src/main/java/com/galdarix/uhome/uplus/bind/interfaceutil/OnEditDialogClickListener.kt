/*
 * Callback for an edit dialog; the positive button passes the entered text.
 */
package com.galdarix.uhome.uplus.bind.interfaceutil

interface OnEditDialogClickListener {
    /**
     * 左/上侧按钮点击
     */
    fun onNegativeBtnClick()

    /**
     * 右/下侧按钮点击
     */
    fun onPositiveBtnClick(editContent: String)
}
