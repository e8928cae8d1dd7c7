/*
 * Wraps the Google Sign-In calls an activity needs and prepares a file path for a photo. A caller
 * gets a client from getGoogleSignInClient, turns it into an intent with getGoogleSignInIntent,
 * and launches it with startGoogleSignIn. It then hands the returned result intent to
 * getGoogleSignInAccount. getNewPhotoPath first tries to delete everything in the app's "google"
 * pictures folder, then returns a new timestamped jpg path inside it.
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.action.UpGoogleSignInAction;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.log.UpGooglePluginLog;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider.AuthProvider;

import java.io.File;

public class AuthProviderImpl implements AuthProvider {
    public static final String GOOGLE_PHOTO_PATH = "google";
    /**
     * The client is built on the first getGoogleSignInClient call and reused after that.
     */
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void startGoogleSignIn(Activity activity, Intent signInIntent) {
        // RC_SIGN_IN is the request code, so the sign-in result reaches the activity's
        // onActivityResult under it, where UpGoogleSignInAction checks for that same value.
        activity.startActivityForResult(signInIntent, UpGoogleSignInAction.RC_SIGN_IN);
    }

    @Override
    public GoogleSignInAccount checkLastGoogleAccount(Activity activity) {
        return GoogleSignIn.getLastSignedInAccount(activity);
    }

    @Override
    public GoogleSignInClient getGoogleSignInClient(Activity activity, GoogleSignInOptions googleSignInOptions) {
        // Only the first call's activity and options build the client. Later calls return that
        // same client, even if they pass different options.
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
        }
        return mGoogleSignInClient;
    }

    @Override
    public Intent getGoogleSignInIntent(GoogleSignInClient googleSignInClient) {
        return googleSignInClient.getSignInIntent();
    }

    @Override
    public Task<GoogleSignInAccount> getGoogleSignInAccount(Intent data) {
        return GoogleSignIn.getSignedInAccountFromIntent(data);
    }

    @Override
    public File getNewPhotoPath(Activity activity) {
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), GOOGLE_PHOTO_PATH);
        // Clears earlier photos so at most the newest one remains; this method does not create the
        // folder itself.
        deletePhotoFile(dir);
        // With currentTimeMillis equal to 123, the name is "google_123.jpg".
        String fileName = GOOGLE_PHOTO_PATH + "_" + System.currentTimeMillis() + ".jpg";
        return new File(dir, fileName);
    }

    private void deletePhotoFile(File dir) {
        UpGooglePluginLog.logger().debug("deletePhotoFile start");
        // Each delete result is only logged, so a failed delete does not stop the loop or the
        // caller.
        if (dir.exists() && dir.listFiles().length > 0) {
            for (File file : dir.listFiles()) {
                String name = file.getName();
                boolean result = file.delete();
                UpGooglePluginLog.logger().debug("deletePhotoFile name is {}, result is {}", name, result);
            }
        } else {
            UpGooglePluginLog.logger().debug("deletePhotoFile file not exist");
        }
    }
}
