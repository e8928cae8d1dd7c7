/*
 * Runs a Facebook SDK login and turns it into a plugin result. execute registers a callback on
 * this instance's CallbackManager through the AuthProvider and starts a public_profile login. The
 * platform's activity results reach the SDK through the listener added in the constructor. On
 * success a Graph "me" request for id and name follows, and graphCallback reports the JSON
 * payload. Cancel and error report failure codes. onSuccess stores the LoginResult in a field that
 * graphCallback later reads.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galdarix.uhome.uplus.plugin.basecore.ActivityResultManager;
import com.galdarix.uhome.uplus.plugin.basecore.OnActivityResult;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.UpFaceBookPluginManager;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.log.UpFbPluginLog;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.provider.AuthProvider;

import java.util.Collections;

import org.json.JSONObject;

public class UpFaceBookLogin extends UpFaceBookPluginAction {
    public static final String ACTION_NAME = "facebookForFacebookPlugin";

    public static final String FB_PICTURE_PATH = "facebook";

    private AuthProvider authProvider;

    private LoginResult loginResult;

    /**
     * Runs when the async me request completes. A null object or a missing field throws inside the
     * try and is only logged. Because id is read first, a missing id also leaves name empty. Both
     * branches still report success; with no uid, iconUrl is empty.
     */
    private final GraphRequest.GraphJSONObjectCallback graphCallback = (object, response) -> {
        UpFbPluginLog.logger().debug("GraphRequest response = {}, object = {}", response, object);
        String uid = "";
        String name = "";
        try {
            uid = object.getString("id");
            name = object.getString("name");
        } catch (Exception e) {
            UpFbPluginLog.logger().error("GraphRequest onComplete init uid and name error ", e);
        }
        if (TextUtils.isEmpty(uid)) {
            UpFbPluginLog.logger().debug("GraphRequest uid is null !");
            invokeSuccessResult(decodeUpAuthData(loginResult, "", name));
        } else {
            final Uri.Builder builder = new Uri.Builder();
            builder.scheme("https")
                    .authority("graph.facebook.com")
                    .appendPath(uid)
                    .appendPath("picture")
                    .appendQueryParameter("width", "500")
                    .appendQueryParameter("height", "500");
            Uri pictureUri = builder.build();
            UpFbPluginLog.logger().debug("GraphRequest pictureUri is {}", pictureUri);
            invokeSuccessResult(decodeUpAuthData(loginResult, pictureUri.toString(), name));
        }
    };

    /**
     * Builds the payload keys openId, accessToken, nickName and iconUrl. If the result or its
     * token is null, the exception is logged and the object is returned with only the keys put
     * before the failure.
     */
    private JSONObject decodeUpAuthData(LoginResult upAuthResult, String icon, String name) {
        UpFbPluginLog.logger().debug("decodeUpAuthData result is {}, icon is {}, name is {}", upAuthResult, icon, name);
        JSONObject json = new JSONObject();
        try {
            AccessToken accessToken = upAuthResult.getAccessToken();
            json.put("openId", accessToken.getUserId());
            json.put("accessToken", accessToken.getToken());
            json.put("nickName", name);
            json.put("iconUrl", icon);
        } catch (Exception e) {
            UpFbPluginLog.logger().error("FaceBookLogin createJsonResult error", e);
        }
        UpFbPluginLog.logger().debug("FaceBookLogin createJsonResult result is {}", json);
        return json;
    }

    /**
     * super has already run UpFaceBookPluginManager.init, so the logger exists here. Field
     * initializers, including callbackManager, also run before this body. Each activity result is
     * forwarded to the SDK's CallbackManager, which routes it to the callback registered in
     * execute.
     */
    public UpFaceBookLogin(PluginPlatform platform) {
        super(platform);
        ActivityResultManager.getInstance().put(new OnActivityResult() {
            @Override
            public void onGetResult(Context con, int requestCode, int resultCode, Intent data) {
                UpFbPluginLog.logger().debug("FaceBookLogin onActivityResult {}", data);
                if (null != callbackManager) {
                    UpFbPluginLog.logger().debug("FaceBookLogin callbackManager notify result {}", data);
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    private void setLoginResult(LoginResult result) {
        UpFbPluginLog.logger().debug("setLoginResult is {}", result);
        loginResult = result;
    }

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    @Override
    public void execute(String actionName, JSONObject arguments, final Activity act) {
        super.execute(actionName, arguments, act);
        UpFbPluginLog.logger().debug("FaceBookLogin execute arguments is {}", arguments);
        LoginManager.getInstance().logOut();
        // The provider is read on every execute, so one installed later through setAuthProvider is
        // used by the next call.
        authProvider = UpFaceBookPluginManager.getInstance().getAuthProvider();
        authProvider.registerFbCallBack(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                UpFbPluginLog.logger().debug("FaceBookLogin onSuccess result is {}", loginResult);
                // This must happen before the Graph request is sent, because graphCallback builds
                // the payload from loginResult.
                setLoginResult(loginResult);
                LoginManager.getInstance().unregisterCallback(callbackManager);
                GraphRequest request = authProvider.newGraphRequest(loginResult.getAccessToken(), graphCallback);
                Bundle parameters = new Bundle();
                // Limits the me request to the two fields graphCallback reads.
                parameters.putString("fields", "id,name");
                request.setParameters(parameters);
                authProvider.executeGraphRequest(request);
            }

            @Override
            public void onCancel() {
                UpFbPluginLog.logger().debug("FaceBookLogin onCancel");
                LoginManager.getInstance().unregisterCallback(callbackManager);
                invokeFailureResult("110010", "取消第三方登录");
            }

            @Override
            public void onError(FacebookException error) {
                UpFbPluginLog.logger().debug("FaceBookLogin onError:{}", error.toString());
                LoginManager.getInstance().unregisterCallback(callbackManager);
                // The message names 1340031 only when the exception text contains it; every other
                // error gets the generic message. Both use code 000001.
                String errorMsg = error.toString().contains("1340031") ? "第三方登录失败1340031" : "第三方登录失败";
                invokeFailureResult("000001", errorMsg);
            }
        });
        // The outcome arrives later through onActivityResult and callbackManager, not as a return
        // value.
        authProvider.startAuth(act, Collections.singletonList("public_profile"));
    }

    /**
     * Each action instance gets its own manager, shared by the activity-result listener, the SDK
     * callback registration and the unregister calls.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
}
