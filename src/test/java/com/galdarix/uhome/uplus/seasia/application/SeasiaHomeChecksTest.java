/*
 * Drives a signed-in start against a cloud offering a newer app version and two changed
 * agreements, then checks which prompts the home page and About give. The test signs in and waits,
 * through SeasiaSignedInStartTest.started, for the screens the home page starts: the upgrade
 * screen and the privacy update. It agrees to both agreements in turn, reopens the home page to
 * see no prompt, raises the offered version for About's check, and finally makes that version
 * forced. Each cloud change is made before the screen that reads it is opened, so the order of
 * steps matters.
 */
package com.galdarix.uhome.uplus.seasia.application;

import static com.galdarix.uhome.uplus.seasia.application.SeasiaSignedInStartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.seasia.main.R;
import com.galdarix.uhome.uplus.seasia.main.presentation.about.AboutActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.privacy.PrivacyUpdateActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.version.UpgradeActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * A signed-in start on a cloud with a newer version and changed agreements: the home page offers
 * the version once, not again within two days, a forced one always, and asks for consent to the
 * changed agreements; About's "Check for updates" offers a newer version too.
 * Like SeasiaStartTest, it runs in a JVM of its own.
 */
@RunWith(SeasiaStartTest.DeviceStart.class)
@Config(application = SeasiaRestartTest.AgreedBefore.class, shadows = SeasiaStartTest.DefaultWalFlags.class)
public class SeasiaHomeChecksTest {

    @Test
    public void theHomePageOffersNewerVersionsAndAsksForChangedAgreements() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudState cloud = CloudStandIn.start().state();
        String appId = AppUtils.getAppId();
        cloud.registerApp(appId, AppUtils.getAppKey());
        cloud.addUser("ada@example.com", "secret");
        // The last argument is false here and true at the final offer; only the forced offer's
        // dialog lacks a cancel button.
        cloud.offerAppVersion(appId, "5.4.0", "Faster pages", false);
        cloud.publishAgreement("privacyAgreement", "2", "Our privacy policy changed");
        cloud.publishAgreement("userAgreement", "2", "Our terms changed");

        UpUserDomainInjection.provideUserDomain().logIn("ada@example.com", "secret", null);
        // started waits for the home page start that the sign-in listener triggers; setting it up
        // runs the checks whose answers start the upgrade and privacy screens.
        Robolectric.buildActivity(HomePageActivity.class, started(app, HomePageActivity.class)).setup();
        assertNotNull(upgradeDialog(app, "Version 5.4.0").findViewById(R.id.uplus_main_cancel));
        Robolectric.buildActivity(PrivacyUpdateActivity.class, started(app, PrivacyUpdateActivity.class)).setup();
        // The privacy dialog is shown first and the user-agreement dialog only after it is agreed,
        // so the expected texts must stay in this order; the box is ticked before agree is
        // clicked.
        for (String changed : new String[]{"Our privacy policy changed", "Our terms changed"}) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(changed, ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
            dialog.findViewById(R.id.chk_privacy).performClick();
            dialog.findViewById(R.id.main_agree).performClick();
        }

        // opened again within two days, the agreements agreed: no prompt
        open(HomePageActivity.class);
        // Drains every start queued since the reopen, so any upgrade or privacy screen opened
        // within two days fails the test.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().matches(".*(UpgradeActivity|PrivacyUpdateActivity)"));
        }

        // About's manual check offers 5.5.0 even though the home page prompted within two days.
        cloud.offerAppVersion(appId, "5.5.0", "Fewer taps", false);
        open(AboutActivity.class).findViewById(R.id.txt_upgrade).performClick();
        assertNotNull(upgradeDialog(app, "Version 5.5.0").findViewById(R.id.uplus_main_cancel));

        // Once the offer is forced, the home page shows it despite the recent prompt, and its
        // dialog has no cancel button.
        cloud.offerAppVersion(appId, "5.5.0", "Fewer taps", true);
        open(HomePageActivity.class);
        assertNull(upgradeDialog(app, "Version 5.5.0").findViewById(R.id.uplus_main_cancel));
    }

    /** Opens the screen and waits until the checks it runs on the io scheduler have been answered. */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        // A single-thread executor runs tasks in order, so the empty task submitted later
        // completes only after every io task the screen queued before it.
        ExecutorService io = Executors.newSingleThreadExecutor();
        // The handler must be in place before setup so the screen's io work lands on this
        // executor; it is reset right after so later screens use the default io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Waits at most 60 seconds; a TimeoutException fails the test.
        io.submit(() -> { }).get(60, TimeUnit.SECONDS);
        io.shutdown();
        // Runs whatever the io work posted to the main looper, so the check results are applied
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The dialog of the upgrade screen started next, which names the version. */
    private static Dialog upgradeDialog(Application app, String version) {
        // started takes the next UpgradeActivity start and leaves starts of other screens queued
        // for later asks.
        Robolectric.buildActivity(UpgradeActivity.class, started(app, UpgradeActivity.class)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(version, ((TextView) dialog.findViewById(R.id.uplus_main_sub_title)).getText().toString());
        return dialog;
    }
}
