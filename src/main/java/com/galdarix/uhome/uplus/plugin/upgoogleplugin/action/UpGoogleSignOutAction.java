/*
 * Signs the current Google account out. It builds the same sign-in options as the sign-in action,
 * asks the AuthProvider for a client and calls signOut on it. A successful task gives "退出成功" with
 * null data. A failed task, or a null client, gives the failure code "000001".
 */
package com.galdarix.uhome.uplus.plugin.upgoogleplugin.action;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.UpGooglePluginManager;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.log.UpGooglePluginLog;
import com.galdarix.uhome.uplus.plugin.upgoogleplugin.provider.AuthProvider;

import org.json.JSONObject;

public class UpGoogleSignOutAction extends UpGooglePluginAction {

    private static final String TAG = "UpGoogleSignOutAction";

    //google 退出授权Action
    public static final String ACTION_NAME = "googleSignOutForPlugin";

    public UpGoogleSignOutAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    private AuthProvider authProvider;

    @Override
    public void execute(String action, JSONObject jsonArgs, Activity activity) {
        super.execute(action, jsonArgs, activity);

        UpGooglePluginLog.logger().debug(TAG + " execute arguments is {}", jsonArgs);

        // The provider is fetched on each call, so a replacement set through the manager takes
        // effect here.
        authProvider = UpGooglePluginManager.getInstance().getAuthProvider();

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail() // 请求用户的邮箱
                .requestId().requestProfile()
                .requestIdToken(UpGooglePluginManager.getInstance().getGoogleWebClientId(activity))
                .build();
        GoogleSignInClient client = authProvider.getGoogleSignInClient(activity, gso);
        // A null client is reported at once as a failure; no sign-out call is made.
        if (client != null) {
            client.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            UpGooglePluginLog.logger().info(TAG + " onComplete");
                            // A failed task makes the complete listener send nothing. The failure
                            // listener below sends the error, so a failed sign-out produces one
                            // result, not two.
                            if (task.isSuccessful()) {
                                invokeSuccessResult("退出成功", null);
                            }
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            UpGooglePluginLog.logger().info(TAG + " onFailure = " + e);
                            invokeFailureResult("000001", "操作失败");
                        }
                    });
        } else {
            invokeFailureResult("000001", "操作失败");
        }
    }


    @Override
    public String getAction() {
        return ACTION_NAME;
    }
}
