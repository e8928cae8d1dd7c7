/*
 * Runs Google sign-in. execute builds options that ask for the email, id, profile and an ID token
 * for the manager's web client id, then uses the AuthProvider to create a client and an intent and
 * to start sign-in. The outcome comes back through onActivityResult, which the constructor
 * registers with ActivityResultManager. For request code 101 it passes the task to
 * handleSignInResult, which turns the account or the error into a single success or failure
 * result. The callback uses the authProvider field that execute sets, so execute must run before a
 * result arrives. release unregisters the callback.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.galdarix.uhome.uplus.plugin.basecore.ActivityResultManager;
import com.galdarix.uhome.uplus.plugin.basecore.OnActivityResult;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.UpGooglePluginManager;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.log.UpGooglePluginLog;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider.AuthProvider;

import org.json.JSONObject;

public class UpGoogleSignInAction extends UpGooglePluginAction {

    private static final String TAG = "UpGoogleSignInAction";

    //google 授权Action
    public static final String ACTION_NAME = "googleSignInForPlugin";
    /**
     * The callback acts only on results with this request code; results with any other code pass
     * through untouched.
     */
    public static final int RC_SIGN_IN = 101;

    /**
     * Null until execute runs. It is read both by startGoogleAuthorize and by the activity-result
     * callback.
     */
    private AuthProvider authProvider;

    public UpGoogleSignInAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        // Field initialisers run after super() and before this line, so onActivityResult is
        // already assigned when it is registered here.
        ActivityResultManager.getInstance().put(onActivityResult);
    }

    public final OnActivityResult onActivityResult = (activity, requestCode, resultCode, data) -> {
        //获取授权结果
        UpGooglePluginLog.logger().info(TAG + " onActivityResult requestCode=" + requestCode + ",resultCode="
                + resultCode);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = authProvider.getGoogleSignInAccount(data);
            handleSignInResult(task);
        }
    };

    @Override
    public void release() {
        super.release();
        // Removes the same lambda instance that the constructor registered. Without this,
        // ActivityResultManager keeps a reference to the action and keeps delivering results to
        // it.
        ActivityResultManager.getInstance().remove(onActivityResult);
    }

    @Override
    public void execute(String action, JSONObject jsonArgs, Activity activity) {
        super.execute(action, jsonArgs, activity);

        UpGooglePluginLog.logger().debug(TAG + " execute arguments is {}", jsonArgs);

        // The provider is fetched on every call, so a provider set after construction is the one
        // that gets used.
        authProvider = UpGooglePluginManager.getInstance().getAuthProvider();

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail() // 请求用户的邮箱
                .requestId().requestProfile()
                .requestIdToken(UpGooglePluginManager.getInstance().getGoogleWebClientId(activity))
                .build();
        startGoogleAuthorize(activity, gso);
    }

    public void startGoogleAuthorize(Activity activity, GoogleSignInOptions gso) {
        GoogleSignInClient client = authProvider.getGoogleSignInClient(activity, gso);
        Intent intent = authProvider.getGoogleSignInIntent(client);
        authProvider.startGoogleSignIn(activity, intent);
    }


    /**
     * getResult(ApiException.class) rethrows a failed task as an ApiException. The results map as
     * follows: an account gives "000000" with the JSON payload, a null account gives "000001",
     * SIGN_IN_CANCELLED gives "110010", and any other status gives "000001".
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            UpGooglePluginLog.logger().info(TAG + " handleSignInResult account=" + account);
            // Signed in successfully, show authenticated UI.
            // 授权成功, 展示账户信息
            if (account != null) {
                //photoUrl有可能为空
                Uri accountPhotoUri = account.getPhotoUrl();
                UpGooglePluginLog.logger().info(TAG + " handleSignInResult photoUrl=" + accountPhotoUri);
                // A null URI and an empty one both give "", so iconUrl is always present in the
                // payload as a string.
                if (accountPhotoUri == null || TextUtils.isEmpty(accountPhotoUri.toString())) {
                    invokeSuccessResult("授权成功", decodeUpAuthData(account, ""));
                } else {
                    invokeSuccessResult("授权成功", decodeUpAuthData(account, accountPhotoUri.toString()));
                }
            } else {
                invokeFailureResult("000001", "授权失败");
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            int errorCode = e.getStatusCode();
            UpGooglePluginLog.logger().error(TAG + " handleSignInResult: failed code=" + errorCode);
            if (errorCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                //取消授权
                invokeFailureResult("110010", "取消授权");
            } else {
                invokeFailureResult("000001", "授权失败");
            }
        }
    }

    /**
     * Builds the payload with the keys email, openId (the account id), accessToken (the ID token),
     * iconUrl and nickName. Android's JSONObject.put removes a key whose value is null, so a
     * missing email, id, token or name is left out of the payload rather than sent as null.
     */
    public JSONObject decodeUpAuthData(GoogleSignInAccount account, String accountPhotoUri) {
        String email = account.getEmail();
        String idStr = account.getId();
        String idToken = account.getIdToken();
        String nickName = account.getDisplayName();
        JSONObject result = new JSONObject();
        try {
            result.put("email", email);
            result.put("openId", idStr);
            result.put("accessToken", idToken);
            result.put("iconUrl", accountPhotoUri);
            result.put("nickName", nickName);
        } catch (Exception e) {
            // A failure is only logged, and the partly filled object is still returned to the
            // caller.
            UpGooglePluginLog.logger().error(TAG + " decodeUpAuthData error = ", e);
        }
        // Only the key names are logged, so the token and email values are not written to the log.
        UpGooglePluginLog.logger().info(TAG + " decodeUpAuthData result keys = {} ", result.names());
        return result;
    }


    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
