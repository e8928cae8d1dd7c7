/*
 * Runs when the user taps a notification posted by FcmReceiverService. It forwards the
 * notification's content extra to FcmPushChannel as a NOTIFICATION_OPEN push and closes at once,
 * so it shows no screen of its own. If the push center is not initialized, the content is skipped
 * and the app's launcher activity is started instead.
 */
package com.galdarix.uhome.fcmchannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uppush.Log;
import com.galdarix.uhome.uppush.PushCenter;
import com.galdarix.uhome.uppush.data.PushData;

public class FcmNotifyOpenActivity extends Activity {
    private final static String KEY_DATA = "data";
    private final static String KEY_BODY = "body";
    private final static String KEY_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleOpenClick();
        // Finishing right after the handling step leaves no visible screen from this activity.
        finish();
    }

    private void startAppDefaultIntent() {
        try {
            PackageManager packageManager = this.getPackageManager();
            if (packageManager != null) {
                // The launcher intent can be null when the package declares no launcher activity,
                // and that case is only logged.
                Intent intent = packageManager.getLaunchIntentForPackage(this.getPackageName());
                if (intent != null) {
                    startActivity(intent);
                } else {
                    com.galdarix.uhome.uppush.Log.logger().warn("startAppDefaultIntent but intent is null or not a Activity");
                }
            } else {
                com.galdarix.uhome.uppush.Log.logger().warn("startAppDefaultIntent but packageManager is null");
            }
        } catch (Throwable t) {
            com.galdarix.uhome.uppush.Log.logger().error("startAppDefaultIntent has error", t);
        }
    }

    /**
     * 处理通知被打开的动作
     */
    private void handleOpenClick() {
        if (!PushCenter.isInitialized()) {
            Log.logger().warn("push center is no Initialized. handleOpenClick()");
            startAppDefaultIntent();
            return;
        }
        if (null != getIntent().getExtras()) {
            try {
                // The content extra is set by FcmReceiverService.showNotification from the
                // message's data payload. An empty value ends the method here, with no forwarding
                // and no launch.
                final String content = getIntent().getExtras().getString("content");
                if(TextUtils.isEmpty(content)){
                    return;
                }
                Log.logger().info("FcmNotifyOpen content:" + content);

                if (!TextUtils.isEmpty(content)) {
                    PushData pushData = new PushData();
                    pushData.setMessage(content);
                    pushData.setReceiveType("NOTIFICATION_OPEN");
                    FcmPushChannel.getInstance().receivePushData(pushData);
                }
            } catch (Exception e) {
                Log.logger().info("FcmNotifyOpen data error:" + e);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocalManageUtil.setLocal before attaching, so this
        // activity uses the context that call returns.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
