/*
 * Callback for a dialog button click that also reports a checkbox state.
 */
package com.galdarix.uhome.uplus.bind.interfaceutil

interface OnCheckDialogClickListener {
    /**
     * 点击事件回调方法
     *
     * @param isChecked 仅在free模式点击确定按钮时返回是否点击了“我已知晓走流量”checkbox，其余状况都返回false
     */
    fun onBtnClick(isChecked: Boolean)
}
