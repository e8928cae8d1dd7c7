/*
 * Consent screen for linking with Alexa. It reads redirect_uri and state from the launching intent
 * and shows localized texts. Back and cancel send the user to Alexa at once with an empty code.
 * Agree requests an auth code for "amazon" on an IO thread, then redirects to Alexa with that
 * code, or with an empty code on any failure, and finishes. Dismissing the loading dialog, or
 * destroying the activity, disposes the pending request.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.uplus.plugin.upalexaplugin.R;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.AlexaAuthRepository;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain.AlexaAuth;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.log.UpAlexaPluginLog;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.util.AuthUtil;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.util.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog;
import com.galdarix.uhome.uplus.ui.widget.MToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AlexaAuthActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private final static String TAG = "AlexaAuthActivity";

    /**
     * Both fields stay null if the intent or its extras are missing, and they are passed to
     * getRedirectUrl as they are.
     */
    private String redirectUri;
    private String state;

    private ImageView backView;
    private View agreeView;
    private View cancelView;

    private MProgressDialog loadingDialog;
    /**
     * The live code request. It is kept so it can be disposed on retry, on dialog cancel and on
     * destroy.
     */
    private Disposable authCodeDispose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.alexa_auth_activity);

        Intent intent = getIntent();
        parseIntent(intent);

        backView = findViewById(R.id.alexa_back);
        // Only the back view gets the touch listener, so only it dims while pressed.
        backView.setOnTouchListener(this);
        agreeView = findViewById(R.id.alexa_agree);
        cancelView = findViewById(R.id.alexa_cancel);

        backView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        localization();
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            redirectUri = intent.getStringExtra("redirect_uri");
            state = intent.getStringExtra("state");
        }
    }

    /**
     * Each text is looked up by key, and the bundled string resource is passed with it. The second
     * info line is wrapped in curly quotes.
     */
    private void localization() {
        ((TextView)findViewById(R.id.alexa_title)).setText(CommonUtil.localization("link_haismart_with_alexa", getString(R.string.alexa_auth_title)));
        ((TextView)findViewById(R.id.alexa_info1)).setText(CommonUtil.localization("alexa_will_after_auth", getString(R.string.alexa_auth_text1)));
        ((TextView)findViewById(R.id.alexa_info2)).setText("“"+CommonUtil.localization("check_and_control_device", getString(R.string.alexa_auth_text2))+"”");
        ((TextView)findViewById(R.id.alexa_agree)).setText(CommonUtil.localization("agree_and_link", getString(R.string.alexa_auth_agree)));
        ((TextView)findViewById(R.id.alexa_cancel)).setText(CommonUtil.localization("cancel", getString(R.string.alexa_auth_cancel)));
    }


    private void showFailMessage() {
        String errMsg = CommonUtil.localization("info_auth_fail", getString(R.string.alexa_auth_fail));
        new MToast(this, errMsg);
    }

    /**
     * Any earlier request is disposed before subscribing, so at most one response can trigger a
     * redirect.
     */
    private void getAuthCode() {
        showLoadingDialog();
        cancelRequest();
        // The request runs on an IO thread and results come back on the main thread, because they
        // touch the dialog and start an activity.
        authCodeDispose = AlexaAuthRepository.getInstance().getAuthCode("amazon")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((authCodeResponse) -> {
                    UpAlexaPluginLog.logger().debug("AlexaAuthActivity getAuthCode=" + authCodeResponse);

                    String url;
                    dismissDialog();
                    // A null or unsuccessful response falls back to an empty code. The same
                    // happens when the data is null, so only a success with data passes a real
                    // authCode.
                    if (authCodeResponse == null || !authCodeResponse.isSuccess()) {
                        url = AuthUtil.getRedirectUrl(redirectUri, state, "");
                    } else {
                        AlexaAuth data = authCodeResponse.getData();
                        if (data != null) {
                            String authCode = data.getAuthCode();
                            //authCode已经生成
                            url = AuthUtil.getRedirectUrl(redirectUri, state, authCode);
                        } else {
                            url = AuthUtil.getRedirectUrl(redirectUri, state, "");
                        }
                    }
                    //重定向回Alexa
                    AuthUtil.gotoAlexa(url, AlexaAuthActivity.this);
                    // The activity finishes after every response, so this screen never returns to
                    // the user once a code result arrives.
                    finish();
                }, (e) -> {
                    // Only a thrown error shows a toast. An unsuccessful response redirects
                    // without one.
                    showFailMessage();
                    dismissDialog();
                    String url = AuthUtil.getRedirectUrl(redirectUri, state, "");
                    UpAlexaPluginLog.logger().error("AlexaAuthActivity getAuthCode error=" + e);
                    //重定向回Alexa
                    AuthUtil.gotoAlexa(url, AlexaAuthActivity.this);
                    finish();
                });
    }

    private void cancelRequest() {
        if (authCodeDispose != null && !authCodeDispose.isDisposed()) {
            authCodeDispose.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Back and cancel behave the same way: they redirect with an empty code and close.
        if (viewId == R.id.alexa_back || viewId == R.id.alexa_cancel) {
            //返回alexa
            String url = AuthUtil.getRedirectUrl(redirectUri, state, "");
            //重定向回Alexa
            AuthUtil.gotoAlexa(url, AlexaAuthActivity.this);
            finish();
        } else if (viewId == R.id.alexa_agree) {
            getAuthCode();
        }
    }

    private void showLoadingDialog() {
        // The dialog is created only when none is showing, so repeated taps on agree do not stack
        // dialogs.
        if (loadingDialog == null) {
            loadingDialog = new MProgressDialog(this, true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show("");
            // The user can cancel the dialog, which disposes the request. No redirect follows, so
            // the activity stays open.
            loadingDialog.setOnCancelListener((d) -> {
                cancel();
            });
        }
    }

    private void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoadingDialog build a fresh dialog.
            loadingDialog = null;
        }
    }


    private void cancel() {
        dismissDialog();
        cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops a late response from redirecting or finishing a destroyed activity.
        cancelRequest();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1.0f);
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale so resources load in the chosen language.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
