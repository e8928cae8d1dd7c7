/*
 * Loads the "UpCommonWidget" configuration once through UpConfigManager. It hands out the
 * configuration's dialog-button, toast and progress-dialog sections, returning null when either
 * the configuration or the section is missing. Its two text helpers apply the configured colour
 * strings to dialog button TextViews through Color.parseColor. If a colour fails to parse, the
 * error is logged rather than thrown.
 */
package com.galdarix.uhome.uplus.provider;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.log.Log;

/**
 * 公共组件管理类
 */
public class ComponentManager {

    /**
     * Read once, when the class is initialised. The field is public, static and non-final, so
     * assigning it later changes what every getter and helper sees.
     */
    public static UpCommonWidget upCommonWidget = UpConfigManager.getInstance().
            optConfigData("UpCommonWidget", UpCommonWidget.class);

    public static UpCommonWidget.DialogButtonBean getDialogButtonBean() {
        return upCommonWidget == null ? null : upCommonWidget.getDialogButton();
    }

    public static UpCommonWidget.ToastBean getToastBean() {
        return upCommonWidget == null ? null : upCommonWidget.getToast();
    }

    public static UpCommonWidget.ProgressDialogBean getProgressDialogBean() {
        return upCommonWidget == null ? null : upCommonWidget.getProgressDialog();
    }

    /**
     * A view is recoloured only when the view is non-null and its configured colour is non-empty;
     * otherwise it keeps its current colour. All three share one try, so a malformed left colour
     * also leaves the middle and right views untouched.
     */
    public static void setTextUi(TextView left, TextView middle, TextView right) {
        if (upCommonWidget == null) return;
        UpCommonWidget.DialogButtonBean dialogButtonBean = getDialogButtonBean();
        if (dialogButtonBean == null) return;
        try {
            if (left != null && !TextUtils.isEmpty(dialogButtonBean.getLeftColor())) {
                left.setTextColor(Color.parseColor(dialogButtonBean.getLeftColor()));
            }

            if (middle != null && !TextUtils.isEmpty(dialogButtonBean.getMiddleColor())) {
                middle.setTextColor(Color.parseColor(dialogButtonBean.getMiddleColor()));
            }

            if (right != null && !TextUtils.isEmpty(dialogButtonBean.getRightColor())) {
                right.setTextColor(Color.parseColor(dialogButtonBean.getRightColor()));
            }
        } catch (Exception e) {
            Log.logger().error("error:" + e.getMessage());
        }
    }

    /**
     * Unlike setTextUi, this falls back to defualrColor when the configuration, the button bean or
     * the right colour is missing. If the configured colour fails to parse, the error is only
     * logged, and the view keeps whatever colour it had; the default is not applied.
     */
    public static void setRightTextUi(TextView right, int defualrColor) {
        if (right == null) return;

        if (upCommonWidget == null) {
            right.setTextColor(defualrColor);
            return;
        }

        UpCommonWidget.DialogButtonBean dialogButtonBean = getDialogButtonBean();
        if (dialogButtonBean == null) {
            right.setTextColor(defualrColor);
            return;
        }
        try {
            if (!TextUtils.isEmpty(dialogButtonBean.getRightColor())) {
                right.setTextColor(Color.parseColor(dialogButtonBean.getRightColor()));
            } else {
                right.setTextColor(defualrColor);
            }
        } catch (Exception e) {
            Log.logger().error("error:" + e.getMessage());
        }
    }
}
