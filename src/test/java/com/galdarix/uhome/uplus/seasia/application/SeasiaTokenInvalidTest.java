/*
 * Checks that a revoked access token ends the session. The test signs in, waits for the first
 * refresh, revokes the token in the cloud, forces another refresh, then expects ON_TOKEN_INVALID,
 * the logged-out state and the login page being started. The listener records each event name, and
 * await polls that list from the test thread.
 */
package com.galdarix.uhome.uplus.seasia.application;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.galdarix.uhome.uplus.foundation.UpUserLoginState;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * A signed-in user whose token the cloud has revoked: the user centre refuses the next refresh of
 * the user (401 invalid_token), the user domain reports onTokenInvalid and the app opens the login
 * page. Like SeasiaStartTest, it runs in a JVM of its own.
 */
@RunWith(SeasiaStartTest.DeviceStart.class)
@Config(application = SeasiaRestartTest.AgreedBefore.class, shadows = SeasiaStartTest.DefaultWalFlags.class)
public class SeasiaTokenInvalidTest {

    @Test
    public void aRevokedTokenEndsTheSessionOnTheLoginPage() {
        Application app = RuntimeEnvironment.getApplication();
        CloudState cloud = CloudStandIn.start().state();
        cloud.registerApp(AppUtils.getAppId(), AppUtils.getAppKey());
        cloud.addUser("ada@example.com", "secret");
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        // A copy-on-write list lets the listener append while await iterates over it.
        List<String> events = new CopyOnWriteArrayList<>();
        domain.registerListener((what, d) -> events.add(what));
        domain.logIn("ada@example.com", "secret", null);
        // Revoking only after the first refresh completes means the token read next is the one
        // sign-in issued.
        SeasiaSignedInStartTest.await(() -> events.contains(UpUserDomainListener.ON_REFRESH_COMPLETED));

        cloud.logout(domain.getAuthData().getAccessToken());
        // The user centre refuses this refresh with 401 invalid_token because the token is
        // revoked.
        domain.refreshUser(true, null);

        SeasiaSignedInStartTest.await(() -> events.contains(UpUserDomainListener.ON_TOKEN_INVALID));
        assertEquals(UpUserLoginState.LOGGED_OUT, domain.getLoginState());
        assertEquals("mpaas://sealogin", SeasiaSignedInStartTest.started(app, HainerActivity.class).getStringExtra("h5ParamVdnUrl"));
    }
}
