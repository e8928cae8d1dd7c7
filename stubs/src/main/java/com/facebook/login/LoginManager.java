/*
 * Stand-in for the Facebook SDK's login manager (com.facebook.android:facebook-login; its POMs name
 * their Android dependencies as jars, which do not resolve; the real login opens Facebook's app or
 * web dialog). logInWithReadPermissions starts the login screen for result (request code 64206)
 * as the SDK does (where the screen is not declared, the callback gets RESULT_CANCELED at once); the
 * screen is not there, so its result is "not completed": the registered
 * callback hears onCancel for RESULT_CANCELED and onError for any other result, unless
 * setNextResult gave the login a result (then onSuccess with it, or onError with the exception).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken currentToken;
    private Object nextResult;
    private CallbackManager registered;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The result the next login reports: a LoginResult, or a FacebookException; once. */
    public synchronized void setNextResult(Object result) {
        nextResult = result;
    }

    public AccessToken getCurrentAccessToken() {
        return currentToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        registered = callbackManager;
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            Object result;
            synchronized (this) {
                result = nextResult;
                nextResult = null;
            }
            if (result instanceof LoginResult) {
                currentToken = ((LoginResult) result).getAccessToken();
                callback.onSuccess((LoginResult) result);
            } else if (result instanceof FacebookException) {
                callback.onError((FacebookException) result);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login failed: no Facebook login screen"));
            }
            return true;
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregisterCallback(LOGIN_REQUEST_CODE);
        if (registered == callbackManager) {
            registered = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.facebook.FacebookActivity"));
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        try {
            activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            CallbackManager waiting = registered;
            if (waiting != null) {
                activity.runOnUiThread(() -> waiting.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null));
            }
        }
    }

    public void logOut() {
        currentToken = null;
    }
}
