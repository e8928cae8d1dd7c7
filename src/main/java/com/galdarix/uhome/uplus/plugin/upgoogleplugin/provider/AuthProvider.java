/*
 * Declares the Google sign-in steps and the photo-path step behind one contract, so callers don't
 * call the Google Sign-In API directly. AuthProviderImpl is the shown implementation.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.io.File;

public interface AuthProvider {
    void startGoogleSignIn(Activity activity, Intent signInIntent);

    GoogleSignInAccount checkLastGoogleAccount(Activity activity);

    GoogleSignInClient getGoogleSignInClient(Activity activity, GoogleSignInOptions googleSignInOptions);

    Intent getGoogleSignInIntent(GoogleSignInClient googleSignInClient);

    Task<GoogleSignInAccount> getGoogleSignInAccount(Intent data);

    File getNewPhotoPath(Activity activity);
}
