/*
 * Screen that asks the user to agree to link the account with Google. On agree, a logged-in user
 * triggers the presenter's request for an authorization code while a loading dialog shows. The
 * code is returned in the "AUTHORIZATION_CODE" extra with result code -1. The back and cancel
 * buttons return result 0. Cancelling the loading dialog disposes the request and marks the next
 * result to be ignored.
 */
package com.galdarix.uhome.seasia.google.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.seasia.R;
import com.galdarix.uhome.seasia.google.util.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog;
import com.galdarix.uhome.uplus.ui.widget.MToast;

public class AuthActivity extends Activity implements View.OnClickListener, View.OnTouchListener, AuthContract.View {

    private AuthContract.Presenter presenter;
    private MProgressDialog loadingDialog;
    /**
     * Set when the user cancels the loading dialog. The next setResultToBack call then returns
     * without finishing and clears the flag. showLoadingDialog also clears it.
     */
    private boolean isCancelByUser = false;

    private ImageView backView;
    private View agreeView;
    private View cancelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.google_auth_activity);

        backView = findViewById(R.id.seasia_google_back);
        // Only the back view gets the touch listener, which gives it press feedback by changing
        // its alpha.
        backView.setOnTouchListener(this);
        agreeView = findViewById(R.id.seasia_google_agree);
        cancelView = findViewById(R.id.seasia_google_cancel);

        backView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The presenter's constructor calls setPresenter, so the presenter field is set from here
        // on. onClick, cancel and onDestroy all depend on it.
        new AuthPresenter(this, this);
        localization();
    }

    /**
     * Each text comes from CommonUtil.localization, given a key and the bundled string resource.
     */
    private void localization() {
        TextView title =  findViewById(R.id.seasia_google_title);
        title.setText(CommonUtil.localization("link_haismart_with_google",getString(R.string.google_auth_title)));


        TextView info1 =  findViewById(R.id.seasia_google_info1);
        info1.setText(CommonUtil.localization("google_will_after_auth",getString(R.string.google_auth_text1)));

        TextView info2 =  findViewById(R.id.seasia_google_info2);
        // Wraps the localized text in curly quotes.
        info2.setText("“"+CommonUtil.localization("check_and_control_device",getString(R.string.google_auth_text2))+"”");

        TextView agree =  findViewById(R.id.seasia_google_agree);
        agree.setText(CommonUtil.localization("agree_and_link",getString(R.string.google_auth_agree)));


        TextView cancel =  findViewById(R.id.seasia_google_cancel);
        cancel.setText(CommonUtil.localization("cancel",getString(R.string.google_auth_cancel)));

    }

    // 将获取的授权码作为结果返回
    @Override
    public void setResultToBack(String authCode){
        // A result that arrives after the user cancelled is dropped, and the activity stays open.
        if (isCancelByUser){
            isCancelByUser = false;
            return;
        }
        Intent authIntent = new Intent();
        authIntent.putExtra("AUTHORIZATION_CODE", authCode);
        // -1 is Activity.RESULT_OK.
        AuthActivity.this.setResult(-1,authIntent);
        finish();
    }

    @Override
    public void showFailMessage() {
        String info = CommonUtil.localization("info_auth_fail",getString(R.string.google_auth_fail));
        new MToast(this, info);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.seasia_google_back) {
            // 0 is Activity.RESULT_CANCELED, returned with an empty intent.
            setResult(0, new Intent());
            finish();
        } else if (id == R.id.seasia_google_agree) {
            if (presenter.isLogin()) {
                presenter.getShareTokenFromServer();
            }else {
                // A user who is not logged in makes no request. The screen finishes at once with
                // RESULT_OK and an empty code.
                setResultToBack("");
            }
        } else if (id == R.id.seasia_google_cancel) {
            setResult(0, new Intent());
            finish();
        }

    }

    /**
     * Creates and shows a dialog only when none exists. A second call while one is showing just
     * resets the cancel flag and returns.
     */
    @Override
    public void showLoadingDialog() {
        isCancelByUser = false;
        if (loadingDialog == null) {
            loadingDialog = new MProgressDialog(this, true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }else {
            return;
        }
        loadingDialog.show("");
        // Cancelling the dialog, for example with the back key, goes through cancel().
        loadingDialog.setOnCancelListener(dialog -> cancel());
    }

    @Override
    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoadingDialog builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void setPresenter(AuthContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sets the flag before disposing so that a result already on its way is ignored.
     */
    private void cancel() {
        isCancelByUser = true;
        dismissDialog();
        presenter.cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending request so its callbacks do not reach the finished activity.
        presenter.cancelRequest();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                return false;
            default:
                return false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the wrapped context is in place before any
        // string is loaded.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
