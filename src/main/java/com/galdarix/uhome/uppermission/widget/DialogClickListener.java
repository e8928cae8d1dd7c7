/*
 * Button callback. The executors treat cancel as denial and agree as the step that asks the
 * system.
 */
package com.galdarix.uhome.uppermission.widget;

/**
 * 权限弹框的按钮点击。
 */
public interface DialogClickListener {
    void onCancelClick();

    void onAgreeClick();
}
