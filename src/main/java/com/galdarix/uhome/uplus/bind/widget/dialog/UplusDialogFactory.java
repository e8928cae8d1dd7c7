/*
 * Holds integer codes for dialog kinds. Codes 1 to 3 match the button-count values that the alert
 * dialog accepts as its button count.
 */
package com.galdarix.uhome.uplus.bind.widget.dialog;

public class UplusDialogFactory {

    //单按钮的弹框
    public static final int TYPE_SINGLE_BTN = 1;
    //双按钮的弹框
    public static final int TYPE_DOUBLE_BTN = 2;
    //三按钮的弹框
    public static final int TYPE_THREE_BTN = 3;
    //输入框弹框
    public static final int TYPE_EDIT = 4;
    //复选框弹框
    public static final int TYPE_CHECK = 5;
    //底部弹框
    public static final int TYPE_CHECK_PERMISSION = 6;
}
