/*
 * Abstracts the Facebook SDK steps the login action needs: registering its callback, starting the
 * login, building and sending the Graph profile request, and naming a picture file. The
 * implementation used is whichever one UpFaceBookPluginManager currently holds.
 */
package com.galdarix.uhome.uplus.plugin.upfacebookplugin.provider;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.login.LoginResult;

import java.util.Collection;

public interface AuthProvider {
    void registerFbCallBack(CallbackManager callbackManager, FacebookCallback<LoginResult> facebookCallback);
    void startAuth(Activity activity, Collection<String> permissions);
    GraphRequest newGraphRequest(AccessToken ak, GraphRequest.GraphJSONObjectCallback callback);
    GraphRequestAsyncTask executeGraphRequest(GraphRequest graphRequest);
    String getNewPicName();
}
