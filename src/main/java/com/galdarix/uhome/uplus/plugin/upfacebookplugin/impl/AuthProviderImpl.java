/*
 * Default AuthProvider that forwards each call directly to the Facebook SDK. It uses the
 * LoginManager singleton for callback registration and login, and GraphRequest for the profile
 * request. It also builds timestamped picture file names.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.impl;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galdarix.uhome.uplus.plugin.upfacebookplugin.provider.AuthProvider;

import java.util.Collection;

public class AuthProviderImpl implements AuthProvider {

    @Override
    public void registerFbCallBack(CallbackManager callbackManager,  FacebookCallback<LoginResult> facebookCallback) {
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    @Override
    public void startAuth(Activity activity, Collection<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    @Override
    public GraphRequest newGraphRequest(AccessToken ak, GraphRequest.GraphJSONObjectCallback callback) {
        return GraphRequest.newMeRequest(ak, callback);
    }

    @Override
    public GraphRequestAsyncTask executeGraphRequest(GraphRequest graphRequest) {
        return graphRequest.executeAsync();
    }

    @Override
    public String getNewPicName() {
        return "facebook_" + System.currentTimeMillis() + ".jpg";
    }

}
