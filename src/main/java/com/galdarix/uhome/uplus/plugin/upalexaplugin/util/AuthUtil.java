/*
 * Builds the Alexa account-linking URLs and the redirect URL sent back after consent. It also
 * checks that the Alexa app is installed and new enough, checks login state and opens a URL with a
 * view intent. Both consent URLs read the shared static alexaState, so it must be set for the
 * current request before getAppToAppUrl or getAppToWebUrl is called. The server environment is
 * read each time a URL is built, and it picks between two sets of client id, skill stage and
 * redirect constants. getRedirectUrl turns the code returned from consent, or its absence, into
 * the URL handed back.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.log.UpAlexaPluginLog;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.AuthProvider;

public class AuthUtil {

    private static final String TAG = "AuthUtil";

    public static final String ERROR_ALEXA_AUTH_CANCEL = "access_denied";
    public static final String ALEXA_PACKAGE_NAME = "com.amazon.dee.app";

    private static final String CLIENT_ID = "YOUR_ALEXA_CLIENT_ID";
    private static final String CLIENT_ID_YS = "YOUR_ALEXA_CLIENT_ID_YS";
    private static final String SKILL_STAGE = "live";
    private static final String REDIRECT_URL = "https://app-sea.example";
    private static final String SKILL_STAGE_YS = "development";
    private static final String REDIRECT_URL_YS = "https://app-sea-staging.example";
    public static final String ALEXA_STATE = "alexaHaiSmart";
    public static final String APP_NAME_AMAZON_ALEXA = "amazon";
    public static final String ERROR_INFO_SUCCESS = "授权成功";
    public static final String ERROR_CODE_SUCCESS = "000000";
    public static final String ERROR_INFO_FAIL = "授权失败";
    public static final String ERROR_CODE_FAIL = "000001";
    public static final String ERROR_INFO_CANCEL = "取消授权";
    public static final String ERROR_CODE_CANCEL = "110010";

    public static boolean isCalled = false;

    /**
     * The state sent with the consent request in progress: ALEXA_STATE with a random suffix, made
     * anew for each request. The callback accepts a code only with this state.
     */
    public static String alexaState;

    /**
     * The check below uses strict greater-than, so an Alexa app whose version code equals this
     * value is treated as unsupported.
     */
    private static final int REQUIRED_MINIMUM_VERSION_CODE = 866607211;
    /**
     * 是否安装了 Alexa
     *
     * @param activity 当前 activity
     * @return 是否安装了 Alexa
     */
    public static boolean isSupportAlexaApp(Activity activity, AuthProvider authProvider) {
        PackageInfo packageInfo = authProvider.getAlexaPackageInfo(activity);
        // getLongVersionCode exists only from API 28, which is why the version test runs only when
        // checkSdkVersionP reports P or later. On older systems, any installed Alexa package
        // counts as supported. A null package info returns false on both paths.
        if (authProvider.checkSdkVersionP() && packageInfo != null) {
            long alexaLongVersionCode = packageInfo.getLongVersionCode();
            UpAlexaPluginLog.logger().info("AuthUtil isSupportAlexaApp alexaLongVersionCode=" + alexaLongVersionCode);
            return alexaLongVersionCode > REQUIRED_MINIMUM_VERSION_CODE;
        }
        return packageInfo != null;
    }

    /**
     * 是否是验收环境
     *
     * @return 是否是验收环境
     */
    private static boolean isYanShou() {
        ServerEnv serverEnv = AppUtils.getServerEnv();
        return ServerEnv.EV_YS.equals(serverEnv);
    }

    /**
     * 是否登录
     *
     * @return 是否登录
     */
    public static boolean isLogin() {
        // If the user domain is not initialized, the method answers false without calling
        // provideUserDomain.
        if (!UpUserDomainInjection.isInitialized()) {
            return false;
        }
        return UpUserLoginState.LOGGED_IN == UpUserDomainInjection.provideUserDomain().getLoginState();
    }

    /**
     * 打开 Alexa 的 url
     *
     * @return alexa的 url
     */
    public static String getAppToAppUrl() {
        // In the acceptance environment (isYanShou true only for EV_YS), the staging client id,
        // development skill stage and staging redirect are used. Every other environment gets the
        // live values. alexaState is appended as it stands, so it must already hold this request's
        // state.
        if (isYanShou()) {
            return "https://alexa.amazon.com/spa/skill-account-linking-consent?fragment=skill-account-linking-consent&client_id=" +
                    CLIENT_ID_YS + "&scope=alexa::skills:account_linking&skill_stage=" + SKILL_STAGE_YS
                    + "&response_type=code&redirect_uri=" + REDIRECT_URL_YS + "&state=" + alexaState;
        }
        return "https://alexa.amazon.com/spa/skill-account-linking-consent?fragment=skill-account-linking-consent&client_id=" +
                CLIENT_ID + "&scope=alexa::skills:account_linking&skill_stage=" + SKILL_STAGE
                + "&response_type=code&redirect_uri=" + REDIRECT_URL + "&state=" + alexaState;

    }

    /**
     * 拼接 Web 唤醒的 url, web 唤醒会返回 alexa 网页
     *
     * @return String
     */
    public static String getAppToWebUrl() {
        // This is the web consent page used instead of the app link; unlike getAppToAppUrl it
        // carries no skill_stage parameter.
        if (isYanShou()) {
            return "https://www.amazon.com/ap/oa?client_id=" +
                    CLIENT_ID_YS + "&scope=alexa::skills:account_linking" +
                    "&response_type=code&redirect_uri=" + REDIRECT_URL_YS + "&state=" + alexaState;
        }
        return "https://www.amazon.com/ap/oa?client_id=" +
                CLIENT_ID + "&scope=alexa::skills:account_linking" +
                "&response_type=code&redirect_uri=" + REDIRECT_URL + "&state=" + alexaState;
    }

    /**
     * 获取跳转到亚马逊使用的连接，授权码为空时拼接拒绝授权的结果
     *
     * @param redirectUrl 回调连接
     * @param state       state 参数
     * @param errorCode   授权码
     * @return 拼接的 url
     */
    public static String getRedirectUrl(String redirectUrl, String state, String errorCode) {
        // The errorCode parameter actually carries the authorization code. Null or empty means the
        // user declined. Example: redirect R, state S, code "" gives
        // "R?error=access_denied&error_description=TheUserDeniedTheRequest&state=S", while code
        // "abc" gives "R?code=abc&state=S&source=app".
        if (TextUtils.isEmpty(errorCode)) {
            return redirectUrl + "?error=" + ERROR_ALEXA_AUTH_CANCEL
                    + "&error_description=TheUserDeniedTheRequest&state=" + state;
        }

        return redirectUrl + "?code=" + errorCode + "&state=" + state + "&source=app";
    }

    /**
     * 打开指定的 url
     *
     * @param url      要跳转到的路由
     * @param activity 页面
     */
    public static void gotoAlexa(String url, Activity activity) {
        UpAlexaPluginLog.logger().debug("AuthUtil gotoAlexa url=" + url);
        Intent intent;
        try {
            // A generic VIEW intent lets the system choose which installed app or browser opens
            // the URI.
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            UpAlexaPluginLog.logger().error("AuthUtil gotoAlexa error:" + e);
        }
    }

}
