/*
 * Guards navigation to pages whose uri carries needAuthLogin=1 while AuthHelper reports the user
 * is not logged in. patch then either starts LoginInActivity with the URL-encoded target and
 * returns false, or rewrites the page uri to loginAuthUrl, moves the page to Stage.VDNS and
 * returns true. setLoginAuthUrl can replace the login URL at any time.
 */
package com.galdarix.uhome.uplus.loginpatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.log.Log;
import com.galdarix.uhome.vdn.autopatch.LogicPatch;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.navigator.PageUri;
import com.galdarix.uhome.vdn.navigator.Stage;
import com.galdarix.uhome.vdn.util.VdnHelper;

import java.net.URLEncoder;

/**
 * Pages marked needAuthLogin=1 open only for a signed-in user. While the user domain still loads
 * the user's tokens, LoginInActivity waits for them and then opens the page; a signed-out user gets
 * the login page instead.
 */
public class LoginAuthPatch implements LogicPatch {

    private static final String KEY_NEED_AUTH_LOGIN = "needAuthLogin";
    private static final String KEY_TARGET_URL = "targetUrl";

    /**
     * volatile so a value set by setLoginAuthUrl on one thread is seen by the thread running
     * patch.
     */
    private volatile String loginAuthUrl = "mpaas://sealogin";

    public void setLoginAuthUrl(String loginAuthUrl) {
        this.loginAuthUrl = loginAuthUrl;
    }

    @Override
    public String getName() {
        return "LoginAuthPatch";
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public boolean isNeedPatch(Page page) {
        // Only the exact string "1" matches; "true" or a missing attribute does not, and a null
        // page never needs the patch.
        return page != null && "1".equals(page.getUri().getQueryAttribute(KEY_NEED_AUTH_LOGIN))
                && !AuthHelper.isLogin();
    }

    @Override
    public boolean patch(Page page) {
        String url = page.getUri().toString();
        // Checked before redirecting: a user whose login is still in progress waits for it instead
        // of being sent to the login page.
        if (AuthHelper.isLoggingIn()) {
            Log.logger().info("LoginAuthPatch wait for login, targetUrl = {}", url);
            startLoginIn(url);
            return false;
        }
        Log.logger().info("LoginAuthPatch not login, {} -> {}", url, loginAuthUrl);
        page.getUri().set(PageUri.create(loginAuthUrl));
        page.moveToStage(Stage.VDNS);
        return true;
    }

    private void startLoginIn(String targetUrl) {
        Bundle parameter = new Bundle();
        // If encoding fails the bundle lacks targetUrl, but the activity is still started.
        try {
            parameter.putString(KEY_TARGET_URL, URLEncoder.encode(targetUrl, "UTF-8"));
        } catch (Exception e) {
            Log.logger().warn("LoginAuthPatch encode error: " + e);
        }
        Bundle vdnBundle = new Bundle();
        vdnBundle.putBundle(Page.KEY_PAGE_PARAMETER, parameter);
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, LoginInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VdnHelper.setVdnBundle(intent, vdnBundle);
        context.startActivity(intent);
    }

    @Override
    public void removeTrigger(Page page) {
    }
}
