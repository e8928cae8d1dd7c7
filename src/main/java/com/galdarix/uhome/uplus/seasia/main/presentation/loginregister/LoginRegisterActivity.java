/*
 * Runs the sign-in landing screen: a looping background video, a country selector, a privacy
 * consent checkbox, and buttons for login, sign-up, Facebook and Google. Every button goes through
 * clickAction, which either proceeds or shows a bottom consent dialog whose accept button ticks
 * the box and resumes the same action. Login and sign-up open web pages by URL. The social buttons
 * run a plugin action whose callback, posted to the UI thread, checks the result and calls
 * MainRepository.socialLogin; Google first uploads the avatar. A successful response is stored as
 * auth data in the user domain. A registered user-domain listener then sees the token event and
 * opens the home page, or just finishes when the screen was opened with from=alexaAuth or
 * from=googleAuth.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.uplus.plugin.basecore.ActivityResultManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginSubscriberManager;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.domain.login.SocialLoginRequest;
import com.galdarix.uhome.uplus.seasia.main.domain.login.SocialLoginResult;
import com.galdarix.uhome.uplus.seasia.main.domain.source.MainRepository;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.DebugUtils;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.NoUnderlineClickableSpan;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.ui.widget.MProgressDialog;
import com.galdarix.uhome.uplus.ui.widget.MToast;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.util.VdnHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnTouchListener only so the Facebook and Google rows dim while pressed; see onTouch.
 */
public class LoginRegisterActivity extends Activity implements View.OnTouchListener {

    private static final String TAG = "LoginRegisterActivity";

    /**
     * These two values of the "from" page parameter make a completed login close this screen
     * instead of opening the home page.
     */
    private static final String FROM_ALEXA_AUTH = "alexaAuth";
    private static final String FROM_GOOGLE_AUTH = "googleAuth";

    private TextView txtCountry;
    private CheckBox chkPrivacy;
    private TextView txtLogin;
    private TextView txtRegister;
    private AlertDialog alertDialog;
    private VideoView videoView;

    /**
     * Click keys passed from the buttons through clickAction and handleAction; login, signup,
     * facebook and google also become the trace label in traceClick.
     */
    private static final String TYPE_LOGIN = "login";
    private static final String TYPE_SIGNUP = "signup";
    private static final String TYPE_FACEBOOK = "facebook";
    private static final String TYPE_GOOGLE = "google";

    /**
     * Each action is created lazily on its first click and reused on later clicks; both share one
     * subscriberManager, and release() drops all three.
     */
    private UpPluginAction facebookAction;
    private UpPluginAction googleAction;
    private UpPluginSubscriberManager subscriberManager;
    private UserDomainListener userDomainListener = null;
    private MProgressDialog progressDialog;
    /**
     * Starts empty and is overwritten by parseIntent; it can become null when the bundle lacks
     * "from", which the constant-first equals checks treat like any other non-matching value.
     */
    private String paramFrom = "";
    /**
     * Holds only the latest socialLogin subscription, so onDestroy can dispose it before its
     * callbacks reach the destroyed screen.
     */
    private Disposable socialLoginDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        CommonUtil.handleSystemBar(this);
        setContentView(R.layout.main_login_register_activity);
        CommonUtil.setSystemBarPadding(this);

        // initView must run first because localization, initPrivacy and initVideoView use the
        // views it looks up.
        initView();
        localization();
        initPrivacy();
        registerListener();
        initVideoView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is paused in onPause and resumed here. The country is re-read on every resume
        // because the country page opened from txtCountry is a separate page that may change it.
        startVideo();

        DebugUtils.resetCount();
        refreshCountry();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending socialLogin from calling dismissLoading or showing a toast on
        // a destroyed activity.
        if (socialLoginDisposable != null) {
            socialLoginDisposable.dispose();
        }
        dismissLoading();
        finishVideo();
        release();
        unregisterListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() still returns the launch intent; only paramFrom
        // is updated from the new one.
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // When the intent carries no page-parameter bundle, paramFrom keeps its previous value.
        Bundle bundle = VdnHelper.getPageParameter(intent);
        if (bundle != null) {
            String from = bundle.getString("from");
            android.util.Log.d(TAG, "parseIntent from=" + from);
            paramFrom = from;
        }
    }

    private void initView() {
        txtCountry = findViewById(R.id.txt_country);
        txtCountry.setOnClickListener(view -> gotoCountryPage());
        chkPrivacy = findViewById(R.id.chk_privacy);
        View logoView = findViewById(R.id.img_logo);
        // Tapping the logo opens the debug page through DebugUtils.
        logoView.setOnClickListener(view -> DebugUtils.gotoDebugPage(this));
        txtLogin = findViewById(R.id.txt_login);
        txtLogin.setOnClickListener(view -> clickAction(TYPE_LOGIN));
        txtRegister = findViewById(R.id.txt_register);
        txtRegister.setOnClickListener(view -> clickAction(TYPE_SIGNUP));

        View layoutFacebook = findViewById(R.id.layout_facebook);
        layoutFacebook.setOnClickListener(view -> clickAction(TYPE_FACEBOOK));
        // onTouch returns false, so the click listener set just above still fires after the row is
        // dimmed.
        layoutFacebook.setOnTouchListener(this);

        View layoutGoogle = findViewById(R.id.layout_google);
        layoutGoogle.setOnClickListener(view -> clickAction(TYPE_GOOGLE));
        layoutGoogle.setOnTouchListener(this);
    }

    private void localization() {
        // CommonUtil.localization takes a key and a fallback taken from the app's string
        // resources.
        txtLogin.setText(CommonUtil.localization("login", getString(R.string.main_login)));
        txtRegister.setText(CommonUtil.localization("register", getString(R.string.main_register)));
        TextView txtOtherLoginTip = findViewById(R.id.txt_other_login_tip);
        txtOtherLoginTip.setText(CommonUtil.localization("other_login", getString(R.string.main_other_login)));
    }

    private void initPrivacy() {
        TextView txtPrivacy = findViewById(R.id.txt_privacy);
        SpannableStringBuilder spanPrivacy = getPrivacyContent();
        txtPrivacy.setText(spanPrivacy);
        txtPrivacy.setHighlightColor(Color.TRANSPARENT);
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds "p1 p2 p3 p4" with p2 and p4 clickable, using NoUnderlineClickableSpan with arguments
     * 0 and 1. For example, with p1 "Agree to" (8 chars) and p2 "Terms" (5), the length after
     * appending p2 is 14, so the first span covers [9, 14). New spans are made on each call, so
     * the screen text and the dialog text each get their own.
     */
    private SpannableStringBuilder getPrivacyContent() {
        String protocolStr1 = CommonUtil.localization("login_privacy1", getString(R.string.main_login_privacy1));
        String protocolStr2 = CommonUtil.localization("login_privacy2", getString(R.string.main_login_privacy2));
        String protocolStr3 = CommonUtil.localization("login_privacy3", getString(R.string.main_login_privacy3));
        String protocolStr4 = CommonUtil.localization("login_privacy4", getString(R.string.main_login_privacy4));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(protocolStr1).append(" ");
        builder.append(protocolStr2);
        // The span start is derived after the append: the current length minus the appended text
        // length gives the index where that text begins.
        int startPos = builder.length() - protocolStr2.length();
        ClickableSpan clickableSpan1 = new NoUnderlineClickableSpan(0);
        builder.setSpan(clickableSpan1, startPos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ").append(protocolStr3).append(" ");
        builder.append(protocolStr4);
        startPos = builder.length() - protocolStr4.length();
        ClickableSpan clickableSpan2 = new NoUnderlineClickableSpan(1);
        builder.setSpan(clickableSpan2, startPos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void createAlertDialog(final String type) {
        // Only one consent dialog may exist at a time. Both buttons reset alertDialog to null, and
        // setCancelable(false) keeps the dialog from closing any other way, so the guard cannot
        // stay stuck on a closed dialog.
        if (isFinishing() || this.alertDialog != null) {
            return;
        }
        this.alertDialog = new AlertDialog.Builder(this, R.style.MainBottomDialog)
                .setCancelable(false).create();
        // The dialog is shown before its window is styled and its content set. AlertDialog
        // installs its own layout when it is first shown, so a custom layout set earlier would be
        // replaced.
        this.alertDialog.show();
        Window window = this.alertDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Copies the current window attributes and changes only their size, so the dialog spans
        // the full width at the bottom and is as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        this.alertDialog.setContentView(R.layout.main_bottom_dialog);

        TextView txtCancel = window.findViewById(R.id.btn_alert_cancel);
        txtCancel.setOnClickListener((view) -> {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        });
        TextView txtOk = window.findViewById(R.id.btn_alert_ok);
        // Accepting ticks the checkbox, so later clicks skip the dialog, and then resumes the
        // action that opened it; Exit only closes the dialog.
        txtOk.setOnClickListener((view) -> {
            this.chkPrivacy.setChecked(true);
            this.alertDialog.dismiss();
            this.alertDialog = null;
            handleAction(type);
        });
        localization(window);
    }

    /**
     * Overload of localization() that fills the dialog's title, privacy text and button labels,
     * looking them up in the dialog window rather than the activity.
     */
    private void localization(Window window) {
        TextView txtTitle = window.findViewById(R.id.txt_alert_title);
        txtTitle.setText(CommonUtil.localization("reminder", getString(R.string.main_privacy_tips_title)));
        initDialogPrivacy(window);
        TextView txtCancel = window.findViewById(R.id.btn_alert_cancel);
        txtCancel.setText(CommonUtil.localization("exit", getString(R.string.main_exit)));
        TextView txtOk = window.findViewById(R.id.btn_alert_ok);
        txtOk.setText(CommonUtil.localization("accept", getString(R.string.main_agree)));
    }

    private void initDialogPrivacy(Window window) {
        TextView txtPrivacy = window.findViewById(R.id.txt_alert_content);
        SpannableStringBuilder spanPrivacy = getPrivacyContent();
        txtPrivacy.setText(spanPrivacy);
        txtPrivacy.setHighlightColor(Color.TRANSPARENT);
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to ActivityResultManager together with this activity.
        ActivityResultManager.getInstance().sendActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Country code last shown; starts empty, so the first refreshCountry with a non-empty code
     * always unticks the checkbox.
     */
    private String currentCountryCode = "";

    private void refreshCountry() {
        String countryCode = CountryUtil.getCountryCode();
        // Consent is reset whenever the country changes, so the user must agree again for the new
        // country.
        if (!countryCode.equals(currentCountryCode)) {
            chkPrivacy.setChecked(false);
        }
        currentCountryCode = countryCode;
        String countryName = CountryUtil.getCountryName(countryCode);
        txtCountry.setText(countryName);
    }

    private void gotoCountryPage() {
        // Opens the country section of the sealogin web page; isCloseH5Container=1 is passed to it
        // as a query parameter.
        String url = "mpaas://sealogin?isCloseH5Container=1#country";
        VirtualDomain.getInstance().goToPage(url);
    }

    /**
     * Runs the action only after consent; otherwise the dialog carries the same type so accepting
     * can continue it.
     */
    private void clickAction(String type) {
        if (chkPrivacy.isChecked()) {
            handleAction(type);
        } else {
            createAlertDialog(type);
        }
    }

    /**
     * Unknown types fall through to the default case and do nothing.
     */
    private void handleAction(String type) {
        switch (type) {
            case TYPE_LOGIN:
                gotoLoginPage();
                break;
            case TYPE_SIGNUP:
                gotoRegisterPage();
                break;
            case TYPE_FACEBOOK:
                facebookLogin();
                break;
            case TYPE_GOOGLE:
                googleLogin();
                break;
            default:
                break;
        }
    }

    private void gotoLoginPage() {
        traceClick(TYPE_LOGIN);

        String url = "mpaas://sealogin";
        VirtualDomain.getInstance().goToPage(url);
    }

    private void gotoRegisterPage() {
        traceClick(TYPE_SIGNUP);

        String url = "mpaas://sealogin/#/register";
        VirtualDomain.getInstance().goToPage(url);
    }

    /**
     * Sends a Splash_Click event with category SplashPage, the click type as label, and the
     * current language, falling back to "en".
     */
    private void traceClick(String type) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("category", "SplashPage");
        properties.put("label", type);
        properties.put("set_language", LocalManageUtil.getCurrentLanguage("en"));
        UpEventTrace.executeTrace("Splash_Click", properties);
    }

    private static final String SOCIAL_TYPE_FACEBOOK = "facebook";
    private static final String SOCIAL_TYPE_GOOGLE = "google";

    /**
     * Shows the loading dialog before the plugin runs; it stays up until a callback result, a
     * failure toast or the user-domain listener dismisses it. The callback goes through
     * runOnUiThread, so facebookCallback always runs on the main thread whatever thread the plugin
     * reports on.
     */
    private void facebookLogin() {
        traceClick(TYPE_FACEBOOK);
        showLoading();
        if (this.facebookAction == null) {
            this.facebookAction = PluginActionManager.getInstance().getActionCreatorWithName("facebookForFacebookPlugin")
                    .create(PluginPlatform.Nebula);
            if (subscriberManager == null) {
                subscriberManager = new UpPluginSubscriberManager();
            }
            this.facebookAction.setSubscriptionManager(subscriberManager);
            this.facebookAction.setCallback((result) -> {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginRegisterActivity.this.facebookCallback((JSONObject) result);
                    }
                });
            });
        }
        // The plugin is run with an empty first argument and an empty JSON request.
        JSONObject request = new JSONObject();
        this.facebookAction.execute("", request, this);
    }

    private void facebookCallback(JSONObject jsonObject) {
        // Only the result code is logged, the payload carries the access token
        Log.logger().debug(TAG + " facebookCallback retCode=" + jsonObject.optString("retCode"));
        // retCode 110010 only removes the loading dialog, with no toast; 000000 is the success
        // path; any other code shows a failure toast.
        String retCode = jsonObject.optString("retCode");
        if ("110010".equals(retCode)) {
            dismissLoading();
            return;
        }
        String retInfo = jsonObject.optString("retInfo");
        if ("000000".equals(retCode)) {
            JSONObject retData = jsonObject.optJSONObject("retData");
            if (retData != null) {
                String accessToken = retData.optString("accessToken");
                // optString returns "" for a missing key, so only an absent or empty accessToken
                // fails here; openId, nickName and iconUrl may be empty.
                if (TextUtils.isEmpty(accessToken)) {
                    otherLoginFail();
                    return;
                }
                String openId = retData.optString("openId");
                String nickName = retData.optString("nickName");
                String iconUrl = retData.optString("iconUrl");
                SocialLoginRequest socialLoginRequest = new SocialLoginRequest(SOCIAL_TYPE_FACEBOOK, openId
                        , accessToken, nickName, iconUrl);
                // Facebook results go straight to socialLogin; unlike Google, no avatar upload
                // happens first.
                socialLogin(socialLoginRequest);
            } else {
                otherLoginFail();
            }
        } else {
            //fail
            if (retInfo.contains("1340031")) {
                // A failure whose retInfo contains 1340031 gets the Facebook new-user tip; every
                // other failure gets the generic toast.
                facebookLoginNewUserFail();
            } else {
                otherLoginFail();
            }
        }
    }

    /**
     * Works like facebookLogin, but with the googleSignInForPlugin action; it reuses or creates
     * the shared subscriberManager.
     */
    private void googleLogin() {
        traceClick(TYPE_GOOGLE);
        showLoading();
        if (this.googleAction == null) {
            this.googleAction = PluginActionManager.getInstance()
                    .getActionCreatorWithName("googleSignInForPlugin")
                    .create(PluginPlatform.Nebula);
            if (subscriberManager == null) {
                subscriberManager = new UpPluginSubscriberManager();
            }
            this.googleAction.setSubscriptionManager(subscriberManager);
            this.googleAction.setCallback((result) -> {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginRegisterActivity.this.googleCallback((JSONObject) result);
                    }
                });
            });
        }
        JSONObject request = new JSONObject();
        this.googleAction.execute("", request, this);
    }

    private void googleCallback(JSONObject jsonObject) {
        // Only the result code is logged, the payload carries the access token
        Log.logger().debug(TAG + " googleCallback retCode=" + jsonObject.optString("retCode"));
        String retCode = jsonObject.optString("retCode");
        // Same result codes as facebookCallback, except that Google has no special new-user case.
        if ("110010".equals(retCode)) {
            dismissLoading();
            return;
        }
        if ("000000".equals(retCode)) {
            JSONObject retData = jsonObject.optJSONObject("retData");
            if (retData != null) {
                String accessToken = retData.optString("accessToken");
                if (TextUtils.isEmpty(accessToken)) {
                    otherLoginFail();
                    return;
                }
                String email = retData.optString("email");
                String openId = retData.optString("openId");
                String nickName = retData.optString("nickName");
                String iconUrl = retData.optString("iconUrl");
                SocialLoginRequest socialLoginRequest = new SocialLoginRequest(SOCIAL_TYPE_GOOGLE, openId
                        , accessToken, nickName, iconUrl);
                // Only the Google request carries an email, and it goes through uploadFile before
                // socialLogin.
                socialLoginRequest.setEmail(email);
                uploadFile(socialLoginRequest);
            } else {
                otherLoginFail();
            }
        } else {
            otherLoginFail();
        }
    }

    /**
     * Uploads the request's current avatar value as filePath to baseUrl +
     * "commons/v1/file/upload". A new upload action is made on each call and is not kept in a
     * field. If a put throws, the error is printed and the action still runs with whatever was
     * added.
     */
    private void uploadFile(final SocialLoginRequest socialLoginRequest) {
        UpPluginAction action = PluginActionManager.getInstance().getActionCreatorWithName("uploadFileForHTTP")
                .create(PluginPlatform.Nebula);

        JSONObject request = new JSONObject();
        try {
            String baseUrl = MainRepository.getInstance().getBaseUrl();
            request.put("url", baseUrl + "commons/v1/file/upload");
            request.put("filePath", socialLoginRequest.getAvaturl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        action.setCallback((result) -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = ((JSONObject) result);
                    uploadFileCallback(socialLoginRequest, jsonObject);
                }
            });
        });
        action.execute("", request, this);
    }

    /**
     * The uploaded URL is read from retData.data.data.url; for example,
     * {"retCode":"000000","retData":{"data":{"data":{"url":"u"}}}} sets the avatar to "u" and
     * continues to socialLogin. A missing level, an empty url or a retCode other than 000000 ends
     * in otherLoginFail.
     */
    private void uploadFileCallback(final SocialLoginRequest socialLoginRequest, JSONObject jsonObject) {
        // Unlike the social callbacks, this logs the whole upload response.
        Log.logger().debug(TAG + " uploadFileCallback jsonObject=" + jsonObject);
        String retCode = jsonObject.optString("retCode");
        if ("000000".equals(retCode)) {
            JSONObject retData = jsonObject.optJSONObject("retData");
            if (retData != null) {
                JSONObject data = retData.optJSONObject("data");
                if (data != null) {
                    data = data.optJSONObject("data");
                    if (data != null) {
                        String url = data.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            Log.logger().debug(TAG + " uploadFileCallback url=" + url);
                            socialLoginRequest.setAvaturl(url);
                            socialLogin(socialLoginRequest);
                            return;
                        }
                    }
                }
            }
            otherLoginFail();
        } else {
            otherLoginFail();
        }
    }

    /**
     * The request runs on the io scheduler and is observed on the main thread. On success the
     * loading dialog is left showing: it is dismissed only when the user-domain listener reports a
     * token event, or by otherLoginFail when setAuthData returns false, the response is
     * unsuccessful or the stream errors.
     */
    private void socialLogin(final SocialLoginRequest request) {
        socialLoginDisposable = MainRepository.getInstance().socialLogin(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    Log.logger().debug(TAG + " socialLogin " + request.getSocialType() + " result=" + response);
                    if (response.isSuccess()) {
                        // The login type is stored before setAuthData, so it is written even when
                        // storing the auth data then fails.
                        updateLoginTypeStorage(request.getSocialType());

                        // The server tokens, expiry, scope and both user ids are copied field by
                        // field into AuthDataArgs; setAuthData's boolean decides between waiting
                        // for the listener and showing a failure.
                        UpUserDomain userDomain = UpUserDomainInjection.provideUserDomain();
                        SocialLoginResult data = response.getData();
                        String accessToken = data.getAccessToken();
                        String expiresIn = data.getExpiresIn();
                        String refreshToken = data.getRefreshToken();
                        String scope = data.getScope();

                        String uhomeUserId = data.getUhomeUserId();
                        String uocUserId = data.getUocUserId();

                        AuthDataArgs authDataArgs = AuthDataArgs.create();
                        authDataArgs.setAccessToken(accessToken);
                        authDataArgs.setExpirationInSeconds(expiresIn);
                        authDataArgs.setRefreshToken(refreshToken);
                        authDataArgs.setScope(scope);
                        authDataArgs.setUcUserId(uocUserId);

                        String tokenType = data.getTokenType();
                        String uhomeToken = data.getUhomeAccessToken();
                        authDataArgs.setTokenType(tokenType);
                        authDataArgs.setUHomeToken(uhomeToken);
                        authDataArgs.setUHomeUserId(uhomeUserId);
                        boolean authResult = userDomain.setAuthData(authDataArgs);
                        Log.logger().debug(TAG + " socialLogin " + request.getSocialType() + " authResult=" + authResult);
                        if (!authResult) {
                            otherLoginFail();
                        }
                    } else {
                        otherLoginFail();
                    }
                }, (err) -> {
                    Log.logger().error(TAG + " socialLogin " + request.getSocialType() + " fail=" + err);
                    otherLoginFail();
                });
    }

    /**
     * Stores "Facebook" or "Google" under sea-login-type; any other social type writes nothing.
     */
    private void updateLoginTypeStorage(String socialType) {
        if (SOCIAL_TYPE_FACEBOOK.equals(socialType)) {
            UpStorageInjection.INSTANCE.getStorage().putStringValue("sea-login-type", "Facebook");
        } else if (SOCIAL_TYPE_GOOGLE.equals(socialType)) {
            UpStorageInjection.INSTANCE.getStorage().putStringValue("sea-login-type", "Google");
        }
    }

    /**
     * Like otherLoginFail, but shows the localized Facebook new-user tip instead of the generic
     * message.
     */
    private void facebookLoginNewUserFail() {
        Log.logger().error(TAG + " facebookLoginNewUserFail");
        dismissLoading();
        String retInfo = CommonUtil.localization("facebook_new_user_tip", getString(R.string.main_facebook_new_user_tip));
        new MToast(this, retInfo);
    }

    private void otherLoginFail() {
        Log.logger().error(TAG + " otherLoginFail");
        dismissLoading();
        String retInfo = CommonUtil.localization("login_fail", getString(R.string.main_other_login_fail));
        new MToast(this, retInfo);
    }

    /**
     * Creates the dialog on first use, or re-shows an existing one that is hidden, with a
     * non-cancelable loading text; an already visible dialog is left alone.
     */
    private void showLoading() {
        if (this.progressDialog == null) {
            this.progressDialog = new MProgressDialog(this);
            String loading = CommonUtil.localizationCommon("loading", getString(R.string.main_loading));
            this.progressDialog.show(loading, false);
        } else if (!this.progressDialog.isShowing()) {
            String loading = CommonUtil.localizationCommon("loading", getString(R.string.main_loading));
            this.progressDialog.show(loading, false);
        }
    }

    private void dismissLoading() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next showLoading
        // always builds a fresh dialog.
        this.progressDialog = null;
    }

    /**
     * Releases both plugin actions and drops the shared subscriber manager; a later click would
     * recreate them.
     */
    private void release() {
        if (this.facebookAction != null) {
            this.facebookAction.release();
            this.facebookAction = null;
        }
        if (this.googleAction != null) {
            this.googleAction.release();
            this.googleAction = null;
        }
        this.subscriberManager = null;
    }

    private void initVideoView() {
        this.videoView = findViewById(R.id.video_bg);
        StringBuilder videoPath = new StringBuilder();
        videoPath.append("android.resource://");
        videoPath.append(getPackageName());
        videoPath.append("/");
        videoPath.append(R.raw.main_login_register_background_video);
        this.videoView.setVideoURI(Uri.parse(videoPath.toString()));
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                startVideo();
            }
        });
    }

    private void startVideo() {
        if (this.videoView != null) {
            this.videoView.start();
        }
    }

    private void pauseVideo() {
        if (this.videoView != null) {
            this.videoView.pause();
        }
    }

    /**
     * Stops playback and removes the completion listener so it cannot restart the video after
     * teardown.
     */
    private void finishVideo() {
        if (this.videoView != null) {
            this.videoView.stopPlayback();
            this.videoView.setOnCompletionListener(null);
        }
    }

    /**
     * The listener object is always created, but it is registered only if the user domain is
     * already initialized; unregisterListener removes the same instance under the same check.
     */
    private void registerListener() {
        userDomainListener = new UserDomainListener();
        if (UpUserDomainInjection.isInitialized()) {
            UpUserDomain userDomain = UpUserDomainInjection.provideUserDomain();
            userDomain.registerListener(userDomainListener);
        }
    }

    private void unregisterListener() {
        if (UpUserDomainInjection.isInitialized()) {
            UpUserDomain userDomain = UpUserDomainInjection.provideUserDomain();
            userDomain.unregisterListener(userDomainListener);
        }
    }

    /**
     * Inner class, so it reads paramFrom and calls dismissLoading, finish and gotoMainPage on the
     * enclosing activity.
     */
    class UserDomainListener implements UpUserDomainListener {

        private UserDomainListener() {
        }

        @Override
        public void onReceived(String action, UpUserDomain domain) {
            android.util.Log.d(TAG, "UserDomainListener onReceived action=" + action + ",paramFrom=" + paramFrom);
            switch (action) {
                // Both token events are handled alike. The listener unregisters first, so a later
                // event cannot navigate a second time; it then closes the loading dialog and
                // either finishes for the Alexa/Google auth callers or opens the home page.
                case "onLoadCachedToken":
                case "onRefreshTokenSuccess":
                    unregisterListener();
                    dismissLoading();
                    if (FROM_ALEXA_AUTH.equals(paramFrom) || FROM_GOOGLE_AUTH.equals(paramFrom)) {
                        finish();
                    } else {
                        gotoMainPage();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the home page and finishes this screen so that Back does not return to it.
     */
    private void gotoMainPage() {
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * NEW_TASK allows starting from a non-activity context, and together with CLEAR_TASK it clears
     * the existing task so this screen becomes its only activity.
     */
    public static void reStart(Context context) {
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the view to half opacity on press and restores it on release or cancel; other
        // events leave the alpha unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setAlpha(1.0f);
                break;
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default font scale triggers getResources(), which resets it before the superclass
        // handles the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pins text scaling to the default: if the user's setting is 1.3, for example, the resources
     * are updated with a default Configuration whose fontScale is 1, so sp sizes on this screen
     * ignore the setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is wrapped by LocalManageUtil.setLocal before attaching, so resources
        // load in the app-selected language.
        super.attachBaseContext(LocalManageUtil.setLocal(context));
    }

}
