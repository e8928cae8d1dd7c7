/*
 * Shows a restart prompt that cannot be dismissed, and its only button asks ActivityLifecycle to
 * destroy its activities and then ends the process. onCreate does nothing but build this dialog.
 * The back key is ignored by both the activity and the dialog, so the confirm button is the only
 * way out. The base context passes through LocalManageUtil, so the fallback resource strings
 * follow the app's chosen language.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.restart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

public class RestartActivity extends Activity {
    /**
     * Empty on purpose: the back key must not leave this screen while the restart prompt is up.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRestartDialog();
    }


    private void showRestartDialog() {
        // Building the dialog is skipped when the activity is already finishing, so no window is
        // attached to an activity that is going away.
        if (isFinishing()) {
            return;
        }

        Dialog dialog = new Dialog(this, R.style.MainCenterDialog);
        dialog.setCancelable(false); //不可使用返回键取消对话框
        dialog.setCanceledOnTouchOutside(false); //不可触摸外部取消对话框

        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.main_restart_dialog, null);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is a fixed 279 dp, converted to pixels for this screen's density, and the
        // height follows the content.
        layoutParams.width = CommonUtil.dp2px(RestartActivity.this, 279);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView confirmTextView = dialogView.findViewById(R.id.uplus_main_confirm);
        confirmTextView.setOnClickListener(view -> {
            exitApp();
        });
        TextView tvTitle = dialogView.findViewById(R.id.uplus_main_title);
        // Each label is looked up by a localization key, with the bundled string resource passed
        // alongside it.
        tvTitle.setText(CommonUtil.localization("upgrade_notice", getString(R.string.main_upgrade_notice)));

        TextView tvDes = dialogView.findViewById(R.id.uplus_main_content);
        tvDes.setText(CommonUtil.localization("need_restart_app", getString(R.string.main_need_restart_app)));

        confirmTextView.setText(CommonUtil.localization("confirm", getString(R.string.main_confirm)));

        dialog.show();
    }

    /**
     * Activities are destroyed first because System.exit ends the process at once and nothing
     * after it runs.
     */
    private void exitApp() {
        // 销毁所有Activity
        ActivityLifecycle.getInstance().destroyActivities();
        //  结束进程
        System.exit(0);
    }


    /**
     * 附加Context，重写该Activity方法，设置App语言
     * @param newBase base
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context so that every resource lookup in this activity uses the
        // language LocalManageUtil applies.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
