/*
 * Shows a loading dialog while waiting for the user domain to report a token load or refresh, then
 * either opens a decoded target page or hands a login result back through the virtual domain. If
 * the user is already logged in when the activity is created, it does this at once. If no user
 * domain is available, it simply closes. A listener registered in onCreate and unregistered in
 * onDestroy routes the three token actions to one handler. Dismissing the dialog also finishes the
 * activity.
 */
package com.galdarix.uhome.uplus.loginpatch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog;
import com.galdarix.uhome.uplus.upcommon.R;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.util.VdnHelper;

import java.net.URLDecoder;

public class LoginInActivity extends Activity {
    private UserListener listener;
    private MProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips the listener and the dialog, so listener stays null and onDestroy
        // does not try to unregister it.
        if (AuthHelper.isLogin()) {
            gotoTargetPage();
            finish();
            return;
        }
        // Without a user domain the listener could never be registered, so no token action would
        // ever arrive to end the wait; the activity closes instead.
        if (UpUserDomainInjection.provideUserDomain() == null) {
            finish();
            return;
        }
        listener = new UserListener();
        UpUserDomainInjection.provideUserDomain().registerListener(listener);
        progressDialog = new MProgressDialog(this);
        progressDialog.show(R.string.phone_loading_hit, true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Whichever way the dialog is dismissed, the activity finishes with it, so the dialog's
        // lifetime bounds the wait.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            UpUserDomainInjection.provideUserDomain().unregisterListener(listener);
        }
        // Dismissing here keeps the dialog from outliving its activity when the activity is
        // finished by a token action.
        dismissDialog();
        super.onDestroy();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The targetUrl parameter arrives URL-encoded, so "page%3Fid%3D1" is decoded to "page?id=1"
     * before navigation. An empty or missing value sends back a result instead. A decode or
     * navigation error is only logged, and no result is set in that case.
     */
    private void gotoTargetPage() {
        Bundle params = VdnHelper.getPageParameter(getIntent());
        String targetPage = null;
        if (params != null) {
            targetPage = params.getString("targetUrl");
        }
        Log.logger().info("LoginInActivity targetPage = {}", targetPage);
        if (!TextUtils.isEmpty(targetPage)) {
            try {
                targetPage = URLDecoder.decode(targetPage, "UTF-8");
                VirtualDomain.getInstance().goToPage(targetPage);
            } catch (Exception e) {
                Log.logger().warn("LoginInActivity parse error: " + e);
            }
        } else {
            setResult();
        }
        finish();
    }

    private void setResult(){
        Bundle bundle = new Bundle();
        // Both callers reach this only after isLogin() returned true, and the value is read again
        // here at the moment the result is built.
        bundle.putBoolean("isLogin", AuthHelper.isLogin());
        VirtualDomain.getInstance().goBackWithResult(bundle);
    }

    //令牌加载或刷新后检查登录状态
    private void onReceivedTokenChange() {
        // A refresh failure, or any action that leaves the user logged out, just closes the
        // activity without sending a result.
        if (AuthHelper.isLogin()) {
            gotoTargetPage();
        }
        finish();
    }

    class UserListener implements UpUserDomainListener {
        @Override
        public void onReceived(String s, UpUserDomain upUserDomain) {
            Log.logger().info("LoginInActivity receive action :" + s);
            android.util.Log.i("LoginInActivity", "receive action :" + s);
            // Any other action name is ignored, and the dialog keeps waiting.
            switch (s) {
                case "onLoadCachedToken":
                case "onRefreshTokenSuccess":
                case "onRefreshTokenFailure":
                    onReceivedTokenChange();
                    break;
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LocalManageUtil.setLocal returns before the
        // activity resolves any resources.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
