package com.galdarix.uhome.uppush.util;

import android.text.TextUtils;

import com.galdarix.uhome.uppush.model.ExtData;

/**
 * Reads the show type of a message view: 0 runs the message without UI, 1 shows a toast, 2 a
 * toast with a button, 3 a dialog.
 */
public class MessageHelper {

    public static final int SHOW_TYPE_EXEC_NO_UI = 0;
    public static final int SHOW_TYPE_TOAST = 1;
    public static final int SHOW_TYPE_BTN_TOAST = 2;
    public static final int SHOW_TYPE_DIALOG = 3;

    public static boolean isExecNoUi(int showType) {
        return showType == SHOW_TYPE_EXEC_NO_UI;
    }

    public static boolean isShowToast(int showType) {
        return showType == SHOW_TYPE_TOAST;
    }

    public static boolean isShowBtnToast(int showType) {
        return showType == SHOW_TYPE_BTN_TOAST;
    }

    public static boolean isShowDialog(int showType) {
        return showType == SHOW_TYPE_DIALOG;
    }

    /**
     * A message without ext data shows its UI.
     */
    public static boolean isShowUI(ExtData extData) {
        return extData == null || extData.isShowUI();
    }

    public static boolean isHaveApi(ExtData extData) {
        return extData != null && extData.getApi() != null
                && !TextUtils.isEmpty(extData.getApi().getApiType());
    }
}
