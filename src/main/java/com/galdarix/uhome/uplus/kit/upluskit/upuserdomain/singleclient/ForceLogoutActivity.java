/*
 * Shows a forced-logout bottom dialog and, when its right button is pressed, opens the login page
 * through VirtualDomain and closes itself. onCreate builds the dialog once. onResume fills in the
 * texts and the listener and shows it, but only while the screen is on; with the screen off
 * nothing appears until a later resume. The dialog is dismissed both in loginOutFinish and in
 * onDestroy. onCancel finishes the activity if the dialog is ever cancelled.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.singleclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.galdarix.uhome.uplus.kit.upluskit.R;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitLog;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.ui.widget.MBottomAlertDialogNew;
import com.galdarix.uhome.uplus.ui.widget.UplusDialog;
import com.galdarix.uhome.vdn.VirtualDomain;

/**
 * 强制下线数据跳转的界面
 */
public class ForceLogoutActivity extends Activity implements DialogInterface.OnCancelListener {
    private static final String TAG = "ForeLogoutActivity";
    private MBottomAlertDialogNew dialog;
    private static final String LOGIN_URL = "mpaas://usercenter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new MBottomAlertDialogNew(this);
        // Back-key cancelling is turned off, so the right button is the normal way out of this
        // screen.
        dialog.setCancelable(false);
        dialog.setOnCancelListener(this);
    }

    @Override
    protected void onResume() {
        UPlusKitLog.logger().info("onResume");
        super.onResume();
        PowerManager manager = (PowerManager) this.getSystemService(POWER_SERVICE);
        //1、熄屏暂时先不处理
        if (manager.isScreenOn()) {
            // There is no isShowing check here, so each resume with the screen on calls show again
            // and re-sets the title, the content, the button text and the listener.
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(getResources().getString(R.string.upluskit_device_logout));
            dialog.setContent(getResources().getString(R.string.upluskit_device_logout_info));
            dialog.setButtonText(getResources().getString(R.string.upluskit_re_login));
            dialog.setOnDoubleBtnClickListener(new UplusDialog.OnDoubleBtnClickListener() {
                @Override
                public void onLeftBtnClick() {
                }

                @Override
                public void onRightBtnClick() {
                    loginOutFinish();
                }
            });
        }
    }

    private void loginOutFinish() {

        //2、 界面跳转登录页面
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On API level Q only, navigation is posted through a Handler on the current thread's
            // looper and runs 300 ms later. The dismiss and finish below still run at once, so the
            // activity is already finishing when the login page opens.
            new Handler().postDelayed(() -> {
                UPlusKitLog.logger().info(TAG, "go to LoginPage");
                VirtualDomain.getInstance().goToPage(LOGIN_URL);
            }, 300);
        } else {
            VirtualDomain.getInstance().goToPage(LOGIN_URL);
        }
        dialog.dismiss();
        //3、finish界面
        this.finish();
    }

    @Override
    protected void onDestroy() {
        UPlusKitLog.logger().info(TAG, "onDestroy");
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocalManageUtil.setLocal before it is attached, so
        // the getResources().getString calls in this activity read through the returned context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
