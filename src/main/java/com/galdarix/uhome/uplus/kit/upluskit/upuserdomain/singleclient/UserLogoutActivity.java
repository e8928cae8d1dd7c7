/*
 * Shows the forced-logout dialog for a pushed message and, on the right button, records a trace
 * event, opens the login page and finishes. The title and content come from the "title" and
 * "content" keys in the message's api params JSON. When the message, a key, or valid JSON is
 * missing, string resources are used instead. onResume shows the dialog only while the screen is
 * on and only if it is not already showing. Cancelling the dialog finishes the activity through
 * onCancel.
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
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uppush.model.Body;
import com.galdarix.uhome.uppush.model.UpPushMessage;
import com.galdarix.uhome.vdn.VirtualDomain;

import org.json.JSONObject;

/**
 * 强制下线弹窗
 */
public class UserLogoutActivity extends Activity implements DialogInterface.OnCancelListener {
    public static final String INTENT_MESSAGE = "message";
    private static final String TAG = "UserLogoutActivity";
    private static final String LOGIN_URL = "mpaas://usercenter";
    private UpPushMessage msg;
    private MBottomAlertDialogNew dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // msg is null when the intent carries no message; both text getters then return the
        // resource defaults.
        msg = (UpPushMessage) getIntent().getSerializableExtra(INTENT_MESSAGE);
        dialog = new MBottomAlertDialogNew(this);
        dialog.setOnCancelListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager manager = (PowerManager) this.getSystemService(POWER_SERVICE);
        if (manager.isScreenOn()) {
            // This guard keeps later resumes from re-showing the dialog and re-recording the trace
            // event while it is already visible.
            if (!dialog.isShowing()) {
                UpEventTrace.trace("MB38829");
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTitle(getDialogTitle(msg));
                dialog.setContent(getDialogContent(msg));
                dialog.setButtonText(getDialogBtnText());
                dialog.setOnDoubleBtnClickListener(new UplusDialog.OnDoubleBtnClickListener() {
                    @Override
                    public void onLeftBtnClick() {

                    }

                    @Override
                    public void onRightBtnClick() {
                        gotoLoginPage();
                    }
                });
            }
        }
    }

    private void gotoLoginPage() {
        UpEventTrace.trace("MB37120");
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On API level Q only, navigation is delayed 300 ms through a Handler, while the
            // dismiss and finish below run immediately.
            new Handler().postDelayed(() -> {
                UPlusKitLog.logger().info(TAG, "go to LoginPage");
                VirtualDomain.getInstance().goToPage(LOGIN_URL);
            }, 300);
        } else {
            VirtualDomain.getInstance().goToPage(LOGIN_URL);
        }
        dialog.dismiss();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        UPlusKitLog.logger().info(TAG, "onDestroy");
        // The dialog is dismissed only if it exists and is still showing. That covers leaving
        // through onCancel or by any path other than gotoLoginPage.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    private String getDialogTitle(UpPushMessage msg) {
        String title = getResources().getString(R.string.upluskit_device_logout);
        if (null == msg) {
            return title;
        }
        try {
            Body body = msg.getBody();
            if (null != body && null != body.getExtData() && null != body.getExtData().getApi()) {
                String dataExt = body.getExtData().getApi().getParams();
                // Example: params {"title":"Signed out"} gives "Signed out". Params without
                // "title" keep the resource string. Null or non-JSON params throw here, and the
                // catch also keeps the resource string.
                JSONObject jsonObject = new JSONObject(dataExt);
                title = jsonObject.optString("title", title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    private String getDialogContent(UpPushMessage msg) {
        String dialogContent = getResources().getString(R.string.upluskit_device_logout_info);
        if (null == msg) {
            return dialogContent;
        }
        try {
            Body body = msg.getBody();
            if (null != body && null != body.getExtData() && null != body.getExtData().getApi()) {
                String dataExt = body.getExtData().getApi().getParams();
                JSONObject jsonObject = new JSONObject(dataExt);
                // Same fallback as getDialogTitle, but for the "content" key; a missing key keeps
                // the resource string.
                dialogContent = jsonObject.optString("content", dialogContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogContent;
    }

    private String getDialogBtnText() {
        return getResources().getString(R.string.upluskit_re_login);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocalManageUtil.setLocal before it is attached, so
        // the resource-string defaults above are read through the returned context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
