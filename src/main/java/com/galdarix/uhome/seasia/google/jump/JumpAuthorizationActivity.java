/*
 * Starts Google's home app authorization flow and then closes itself without showing any UI. On
 * creation it builds a madeby.google.com link that carries an encoded setup/ha_linking deeplink.
 * The agent id depends on the server environment. It opens that link with ACTION_VIEW and always
 * finishes, even if the launch fails.
 */
package com.galdarix.uhome.seasia.google.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

public class JumpAuthorizationActivity extends Activity {
    private static final String TAG = "JumpAuthorization";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jumpGoogleAuthorization();
    }

    /**
     * 跳转授权
     */
    private void jumpGoogleAuthorization() {
        // Only the EV_YS server environment gets the test agent id, and every other environment
        // gets the production one.
        String agentId = ServerEnv.EV_YS.equals(AppUtils.getServerEnv()) ? "TEST_AGENT_ID_PLACEHOLDER" : "AGENT_ID_PLACEHOLDER";
        // Uri.encode escapes '/', '?' and '=' (for example, "?" becomes "%3F"). The whole setup
        // path then travels as the single value of the outer deeplink parameter and is not split
        // into separate query fields.
        String deeplink = Uri.encode("setup/ha_linking?agent_id=" + agentId);

        String action = "https://madeby.google.com/home-app/?deeplink=" + deeplink;
        JumpAuthorizationActivity$_lancet.logDebug(TAG, "jumpGoogleAuthorization action=" + action);
        try {
            // This call throws ActivityNotFoundException when nothing can handle the link, and the
            // catch logs it instead of crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
        } catch (Exception e) {
            JumpAuthorizationActivity$_lancet.logError(TAG, "jumpGoogleAuthorization error=" + e);
        }
        // Finish runs whether or not the launch succeeded, so the activity never stays on screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's chosen locale before the activity uses any
        // resources.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }
}
