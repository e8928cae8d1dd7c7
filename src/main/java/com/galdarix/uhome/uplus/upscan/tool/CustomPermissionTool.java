/*
 * Requests Android runtime permissions and, on refusal, shows a dialog at the bottom of the
 * screen. applyPermissions asks through RxPermissions. A grant calls onGranted, while a refusal
 * passes the same listener to showPermissionDialog, whose buttons call onDenied or onProcess.
 * TextBean supplies the dialog's title, message and button labels.
 */
package com.galdarix.uhome.uplus.upscan.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.galdarix.uhome.uplus.upscan.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class CustomPermissionTool {

    /**
     * Returns true only when the context already holds the permission; it never prompts.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void applyPermissions(Activity activity,
                                        String[] permissions,
                                        TextBean textBean,
                                        OnPermissionListener listener) {
        // RxPermissions' request emits one combined result that is true only if every listed
        // permission is granted, so a single refusal leads to the dialog.
        new RxPermissions(activity).request(permissions).subscribe(granted -> {
            if (granted) { // Always true pre-M
                listener.onGranted();
            } else {
                // Permission denied
                showPermissionDialog(activity, textBean, listener);
            }
        });
    }

    public static void showPermissionDialog(Activity activity, TextBean textBean, OnPermissionListener listener) {
        // A finishing activity's window is being torn down, so no dialog is shown and the listener
        // is not called.
        if (activity.isFinishing()) {
            return;
        }

        final AlertDialog dlm = new AlertDialog.Builder(activity,
                R.style.ScanDialog).create();
        // 不能通过BACK取消
        dlm.setCancelable(false);

        // 不能"点击"取消
        dlm.setCanceledOnTouchOutside(false);

        // With Back and outside touches disabled, the dialog closes through its two buttons, and
        // each button calls one listener method.
        dlm.show();
        Window win = dlm.getWindow();

        // 设置显示在屏幕的下方
        win.setGravity(Gravity.BOTTOM);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes so that only width and height change: the dialog spans the
        // screen width and its height follows its content.
        lp.copyFrom(win.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        // 此句在show()之后调用
        dlm.setContentView(R.layout.upscan_permission_dialog);

        // 取消
        final TextView txtCancel = (TextView) win
                .findViewById(R.id.btn_alert_cancel);
        txtCancel.setOnClickListener(v -> {
            dlm.dismiss();
            listener.onDenied();
        });

        // 确认
        final TextView txtOK = (TextView) win
                .findViewById(R.id.btn_alert_confirm);
        txtOK.setOnClickListener(v -> {
            dlm.dismiss();
            listener.onProcess();
        });
        // 标题
        final TextView txTitle = (TextView) win.findViewById(R.id.txt_alert_title);
        txTitle.setText(textBean.getTitle());
        // 取消按钮
        txtCancel.setText(textBean.getLeftBtnText());
        // 确认按钮
        txtOK.setText(textBean.getRightBtnText());
        // 内容
        final TextView txtContent = (TextView) win.findViewById(R.id.txt_alert_content);
        txtContent.setText(textBean.getMessage());
        // Waits for a layout pass in which the line height is known, returning early while it is
        // zero. It then removes itself so the clamp runs once. Example: a 300 px max height and 40
        // px lines give 300 / 40 = 7 lines, with integer division dropping the partial eighth
        // line.
        txtContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineHeight = txtContent.getLineHeight();
                if (lineHeight <= 0) {
                    return;
                }
                txtContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int maxViewHeight = txtContent.getMaxHeight();
                int maxLines = maxViewHeight / lineHeight;
                txtContent.setMaxLines(maxLines);

                // 重绘以应用最大行数
                txtContent.post(() -> txtContent.invalidate());
            }
        });

    }

}
