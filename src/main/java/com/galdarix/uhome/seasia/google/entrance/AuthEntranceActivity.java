/*
 * Entry screen for an external authorization request: it checks the launching intent for a client
 * id and makes sure the user is logged in, opening the login page when needed. It then starts
 * AuthActivity and returns that activity's authorization code as its own result. The presenter
 * created in onCreate registers itself via setPresenter and is run once from onResume. Each
 * failure path ends in sendErrorData, which sets an error result and finishes.
 */
package com.galdarix.uhome.seasia.google.entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.seasia.R;
import com.galdarix.uhome.seasia.google.authorize.AuthActivity;
import com.galdarix.uhome.seasia.google.util.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.vdn.PageResultListener;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuthEntranceActivity extends Activity implements AuthEntranceContract.View {

    private static final String TAG = "AuthEntranceActivity";
    /**
     * Request code for launching AuthActivity; any other code in onActivityResult yields an error.
     */
    private static final int GOOGLE_REQUEST_CODE = 1;
    AuthEntranceContract.Presenter presenter;
    /**
     * onResume runs again each time the activity returns to the foreground, so this flag keeps the
     * intent from being handled twice.
     */
    private AtomicBoolean isIntentDeal = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not stored here: the presenter's constructor calls setPresenter, which fills the field.
        new AuthEntrancePresenter(this, this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // compareAndSet succeeds only on the first resume, so the resume after AuthActivity
        // returns skips dealIntentData.
        if (presenter != null && isIntentDeal.compareAndSet(false, true)) {
            presenter.dealIntentData();
        } else {
            Log.d(TAG, "AuthEntranceActivity already deal");
        }

    }

    @Override
    public void jumpToAuthPage() {
        // 验证登录状态及是否已经协议弹框
        if (presenter.isLogin()) {
            startAuthPage();
        } else if (!isUserAcceptPrivate(this) || TextUtils.isEmpty(getCountryCode())) {
            // 海外需要获取国家，进行协议的填写
            Log.e(TAG, "jumpToAuthPage fail: user not accept private");
            // Without accepted privacy terms or a stored country code, the login page is not
            // offered; a hint toast is shown and the caller gets the error result.
            jumpToAuthPageFail();
        } else {
            try {
                // Close every other activity except this one before opening the login page
                List<Class<?>> exceptClazzList = new ArrayList<>();
                exceptClazzList.add(AuthEntranceActivity.class);
                ActivityLifecycle.getInstance().destroyOtherActivities(exceptClazzList);
                // Login state is checked again in the callback because the login page can return
                // without a login.
                VirtualDomain.getInstance().goToPageForResult("mpaas://sealogin", new PageResultListener() {
                    @Override
                    public void onPageResult(Bundle bundle) {
                        Log.d(TAG, "jumpToAuthPage onPageResult");
                        // Sent whether or not the login succeeded.
                        sendBroadcastToHomePage();
                        // 验证登录状态
                        if (presenter.isLogin()) {
                            startAuthPage();
                        } else {
                            sendErrorData();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure while closing activities or opening the login page ends the same way
                // as the check above.
                Log.e(TAG, "jumpToAuthPage error=" + e);
                jumpToAuthPageFail();
            }
        }
    }

    private boolean isUserAcceptPrivate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("seasia_main", Context.MODE_PRIVATE);
        String isFirst = sp.getString("SEASIA_MAIN_PRIVATE_FIRST", "");
        // Only the exact string "isFirst" counts as accepted; a missing key reads as empty and
        // counts as not accepted.
        if ("isFirst".equals(isFirst)) {
            return true;
        }
        return false;
    }

    private String getCountryCode() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue("sea_country_code", "");
    }

    private void jumpToAuthPageFail() {
        String faillabel = CommonUtil.localization("auth_login_hit", getString(R.string.google_auth_login_hit));
        new MToast(this, faillabel);
        sendErrorData();
    }

    @Override
    public void goBackToGoogle() {
        sendErrorData();
    }

    @Override
    public void setPresenter(AuthEntranceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    final void startAuthPage() {
        // Without a running main activity, the home page is opened first, with no transition
        // animation, before AuthActivity starts.
        if (!ActivityLifecycle.getInstance().isMainActivityExist()) {
            VirtualDomain.getInstance().goToPage("https://home.example/uplussea/home/index.html");
            overridePendingTransition(0, 0);
        }
        Intent intent = new Intent(this, AuthActivity.class);
        startActivityForResult(intent, GOOGLE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Log.d(TAG, "onActivityResult " + data.toString());
        } else {
            Log.d(TAG, "onActivityResult data is null");
        }
        // Only RESULT_OK with a non-empty AUTHORIZATION_CODE extra succeeds; for example,
        // RESULT_CANCELED, another request code, a null intent or an empty code each end in
        // sendErrorData.
        if (requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                String authCode = data.getStringExtra("AUTHORIZATION_CODE");
                if (!TextUtils.isEmpty(authCode)) {
                    sendResultData(authCode);
                } else {
                    sendErrorData();
                }
            } else {
                sendErrorData();
            }
        } else {
            sendErrorData();
        }
    }

    private void sendResultData(String authCode) {
        Log.d(TAG, "get authCode from server");
        Intent intent = new Intent();
        // Forwards the code under the same extra key AuthActivity returned it with.
        intent.putExtra("AUTHORIZATION_CODE", authCode);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    final void sendErrorData() {
        Log.d(TAG, "sendErrorData");
        Intent intent = new Intent();
        // Every failure gives these same fixed extras and result code -2, so the caller cannot
        // tell the causes apart.
        intent.putExtra("ERROR_TYPE", 2);
        intent.putExtra("ERROR_CODE", 1);
        intent.putExtra("ERROR_DESCRIPTION", "Invalid Request");
        setResult(-2, intent);
        this.finish();
    }

    final void sendBroadcastToHomePage() {
        if (ActivityLifecycle.getInstance().isMainActivityExist()) {
            Intent intent = new Intent("google_login_action_to_homepage");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context from LocalManageUtil becomes the base, so strings such as the
        // failure hint resolve through it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
