/*
 * Handles the deep link that returns to the app during account linking. It routes the link to one
 * of four outcomes: the welcome page, the auth page (after login if needed), a success result or a
 * failure result. Results go to the registered login action when AuthUtil.isCalled is set, and
 * otherwise to the home page route. The activity given to handleAlexaCallback is stored in a field
 * that every helper uses, and each outcome clears it through finishActivity.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.uplus.plugin.upalexaplugin.R;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.UpAlexaPluginManager;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.action.UpAlexaPluginAction;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.activity.AlexaAuthActivity;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.activity.AlexaCallbackActivity;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.log.UpAlexaPluginLog;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.CallbackProvider;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.util.AuthUtil;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.util.CommonUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.vdn.PageResultListener;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallbackProviderImpl implements CallbackProvider {

    static final String TAG = CallbackProviderImpl.class.getSimpleName();

    /**
     * Action of the local broadcast sent to the home page after the login page returns.
     */
    private static final String INTENT_ACTION_TO_HOMEPAGE = "alexa_login_action_to_homepage";

    /**
     * Set by handleAlexaCallback and nulled by finishActivity; every helper below dereferences it,
     * so they may only run between those two calls.
     */
    private Activity activity;

    @Override
    public void handleAlexaCallback(Intent intent, Activity activity) {

        UpAlexaPluginLog.logger().debug(TAG + " handleAlexaCallback intent="+intent);

        this.activity=activity;

        if (intent == null || intent.getData() == null) {
            onFailureResult(AuthUtil.ERROR_CODE_FAIL, AuthUtil.ERROR_INFO_FAIL);
            return;
        }

        Uri data = intent.getData();

        UpAlexaPluginLog.logger().debug(TAG + " handleAlexaCallback data="+data);

        String redirectUri = data.getQueryParameter("redirect_uri");
        String dataPath = data.getPath();
        UpAlexaPluginLog.logger().debug(TAG + " handleAlexaCallback redirect_uri="
                +redirectUri+",path="+dataPath);

        // Checked first, so a path that contains both the welcome path and /alexa/oauth opens the
        // welcome page.
        if(!TextUtils.isEmpty(dataPath)&&dataPath.contains("/app/haismart.html")){
            gotoWelcomePage();
            return;
        }

        // An oauth path without redirect_uri is not handled here; it falls through to the code
        // check below.
        if (!TextUtils.isEmpty(redirectUri) && !TextUtils.isEmpty(dataPath) && dataPath.contains("/alexa/oauth")) {
            String stateData = data.getQueryParameter("state");
            gotoAuth(redirectUri,stateData);
            return;
        }

        String accessCode = data.getQueryParameter("code");
        if (!TextUtils.isEmpty(accessCode)) {
            String state = data.getQueryParameter("state");
            UpAlexaPluginLog.logger().debug(TAG + " handleAlexaCallback code="
                    +accessCode+",state="+state);
            // The state must equal AuthUtil.alexaState. The saved state is cleared on a match, so
            // the same state cannot succeed twice, and while it is null every callback fails.
            if (state != null && state.equals(AuthUtil.alexaState)) {
                AuthUtil.alexaState = null;
                onSuccessResult(accessCode);
            } else {
                onFailureResult(AuthUtil.ERROR_CODE_FAIL, AuthUtil.ERROR_INFO_FAIL);
            }
        } else {
            // Without a code, only error=access_denied maps to cancel; any other error, or none,
            // is a plain failure.
            String error = data.getQueryParameter("error");
            UpAlexaPluginLog.logger().debug(TAG + " handleAlexaCallback error="+error);
            if ("access_denied".equals(error)) {
                onFailureResult(AuthUtil.ERROR_CODE_CANCEL, AuthUtil.ERROR_INFO_CANCEL);
            } else {
                onFailureResult(AuthUtil.ERROR_CODE_FAIL, AuthUtil.ERROR_INFO_FAIL);
            }
        }
    }

    /**
     * Opens the auth page directly when logged in. Otherwise it first sends the user through
     * login, which requires accepted privacy terms and a stored country code; every other outcome
     * falls back to jumpToAuthPageFail.
     */
    private void gotoAuth(String redirectUri,String stateData) {

        if (AuthUtil.isLogin()) {
            gotoAuthPage(redirectUri,stateData);
        } else if (isUserAcceptPrivate() && !TextUtils.isEmpty(getCountryCode())) {

            try {
                // Only AlexaCallbackActivity survives, and the activity field is still set here
                // because onPageResult uses it again.
                List<Class<?>> noClearList = new ArrayList<>();
                noClearList.add(AlexaCallbackActivity.class);
                ActivityLifecycle.getInstance().destroyOtherActivities(noClearList);

                VirtualDomain.getInstance().goToPageForResult("mpaas://sealogin", new PageResultListener() {
                    @Override
                    public void onPageResult(Bundle bundle) {
                        CallbackProviderDebugLancet.com_galdarix_uhome_uplog_hook_LogSysTool_debug(TAG, "gotoAuth onPageResult");
                        // Sent before the login check, so the broadcast goes out whether or not
                        // login succeeded.
                        sendBroadcastToHomePage();
                        if (AuthUtil.isLogin()) {
                            gotoAuthPage(redirectUri,stateData);
                        } else {
                            jumpToAuthPageFail(redirectUri,stateData);
                        }
                    }
                });
            } catch (Exception e) {
                CallbackProviderErrorLancet.com_galdarix_uhome_uplog_hook_LogSysTool_error(TAG, "gotoAuth error=" + e);
                jumpToAuthPageFail(redirectUri,stateData);
            }
        } else {
            CallbackProviderErrorLancet.com_galdarix_uhome_uplog_hook_LogSysTool_error(TAG, "gotoAuth fail: user not accept private");
            jumpToAuthPageFail(redirectUri,stateData);
        }
    }

    /**
     * True only when the stored flag equals "isFirst"; a missing key returns the empty default and
     * so gives false.
     */
    private boolean isUserAcceptPrivate() {
        SharedPreferences sharedPreferences = activity
                .getSharedPreferences("seasia_main", Context.MODE_PRIVATE);
        return "isFirst".equals(sharedPreferences.getString("SEASIA_MAIN_PRIVATE_FIRST", ""));
    }

    /**
     * Returns the empty default when no country is stored, and gotoAuth treats that as not ready
     * for login.
     */
    private String getCountryCode() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue("sea_country_code", "");
    }

    final void sendBroadcastToHomePage() {
        if (ActivityLifecycle.getInstance().isMainActivityExist()) {
            Intent intent = new Intent(INTENT_ACTION_TO_HOMEPAGE);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Shows the login hint toast and builds the redirect URL from redirectUri, state and the local
     * notSupportedToAuth value. It then opens that URL through AuthUtil.gotoAlexa and finishes.
     */
    final void jumpToAuthPageFail(String redirectUri,String state){
        String msg = CommonUtil.localization("auth_login_hit", activity.getString(R.string.alexa_auth_login_hit));
        new MToast(activity, msg);
        // goto amazonLogin
        String notSupportedToAuth = "";
        AuthUtil.gotoAlexa(AuthUtil.getRedirectUrl(redirectUri, state, notSupportedToAuth),activity);
        finishActivity();
    }

    /**
     * Acts only when the user is logged in and no main activity exists;
     * overridePendingTransition(0, 0) drops the animation of that page switch.
     */
    private void tryGotoMainPage() {
        if (AuthUtil.isLogin()) {
            boolean exist = ActivityLifecycle.getInstance().isMainActivityExist();
            if (!exist) {
                String url = "https://portal.example/uplussea/home/index.html";
                VirtualDomain.getInstance().goToPage(url);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Makes sure a home page exists, then starts AlexaAuthActivity with redirect_uri and state as
     * extras and finishes this activity.
     */
    final void gotoAuthPage(String redirectUri,String state) {

        tryGotoMainPage();

        Intent intent = new Intent(activity, AlexaAuthActivity.class);
        intent.putExtra("redirect_uri", redirectUri);
        intent.putExtra("state", state);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        finishActivity();
    }




    /**
     * Opens the welcome page and finishes without reporting any result.
     */
    private void gotoWelcomePage() {
        String url = "http://portal.example/uplussea/WelcomeActivity.html";
        VirtualDomain.getInstance().goToPage(url);
        finishActivity();
    }

    /**
     * With AuthUtil.isCalled, the code goes as JSON to the registered login action and is dropped
     * if none is registered. Otherwise the home route carries retCode 000000 and the code: code
     * abc yields retCode=000000&code=abc before the #/thirdservices fragment.
     */
    private void onSuccessResult(String code) {
        if (AuthUtil.isCalled) {
            UpAlexaPluginAction action = UpAlexaPluginManager.getInstance().getUpAlexaLoginAction();
            if (action != null) {
                UpAlexaPluginLog.logger().debug(TAG + " onSuccessResult code="+code);
                action.invokeSuccessResult(createJsonResult(code));
            }
        } else {
            tryGotoMainPage();
            String url = "mpaas://seahome?service=option_alexa&retCode=000000&code=" + code + "#/thirdservices";
            UpAlexaPluginLog.logger().debug(TAG + " onSuccessResult url="+url);
            VirtualDomain.getInstance().goToPage(url);
        }
        finishActivity();
    }

    /**
     * Uses the same routing as onSuccessResult, with errCode as retCode and no code; errMsg only
     * reaches the login action.
     */
    private void onFailureResult(String errCode, String errMsg) {
        if (AuthUtil.isCalled) {
            UpAlexaPluginAction action = UpAlexaPluginManager.getInstance().getUpAlexaLoginAction();
            if (action != null) {
                UpAlexaPluginLog.logger().debug(TAG + " onFailureResult errCode="+errCode);
                action.invokeFailureResult(errCode, errMsg);
            }
        } else {
            tryGotoMainPage();
            String url = "mpaas://seahome?service=option_alexa&retCode=" + errCode + "#/thirdservices";
            UpAlexaPluginLog.logger().debug(TAG + " onFailureResult url="+url);
            VirtualDomain.getInstance().goToPage(url);
        }
        finishActivity();
    }

    /**
     * Once activity is null, no helper may run until handleAlexaCallback sets it again.
     */
    private void finishActivity(){
        activity.finish();
        activity=null;
    }

    /**
     * Wraps the code as {"code": code}; an exception from put is logged and the object is returned
     * without the code.
     */
    private JSONObject createJsonResult(String code) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
        } catch (Exception e) {
            UpAlexaPluginLog.logger().error(TAG + " createJsonResult error", e);
        }
        UpAlexaPluginLog.logger().debug(TAG + " createJsonResult result {}", result);
        return result;
    }
}
