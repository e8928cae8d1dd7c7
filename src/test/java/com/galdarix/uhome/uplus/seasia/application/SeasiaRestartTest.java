package com.galdarix.uhome.uplus.seasia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galdarix.uhome.uplog.core.UpLogLogger;
import com.galdarix.uhome.uplus.seasia.main.presentation.guide.GuideActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.welcome.WelcomeActivity;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uppush.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.gms.InstanceIdReceiver;

/**
 * A start after the user agreed at an earlier one: pre-init and init tasks run as one graph
 * (initByAgreePrivacyLaunch) and the launcher goes on to the guide without asking again. A line
 * logged then reaches the day's log file of the Rust logger.
 * Like SeasiaStartTest, it runs in a JVM of its own.
 */
@RunWith(SeasiaStartTest.DeviceStart.class)
@Config(application = SeasiaRestartTest.AgreedBefore.class, shadows = SeasiaStartTest.DefaultWalFlags.class)
public class SeasiaRestartTest {

    /**
     * The manifest's application, started where an earlier start kept the user's consent, on a phone
     * with Google Play services (its package, allowed to send to apps, and its instance-ID service).
     */
    public static class AgreedBefore extends SeasiaApplication {
        @Override
        protected void attachBaseContext(Context base) {
            PrivateUtil.getInstance().userAccept(base);
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
            gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
            shadowOf(base.getPackageManager()).installPackage(gms);
            InstanceIdReceiver.register(base);
            super.attachBaseContext(base);
        }
    }

    @Test
    public void consentGivenBeforeStartsEveryModuleAndAsksNoMore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(HomePageActivity.class, Settings.getInstance().getMainActivityClass());
        assertEquals("INIT", UpStorageInjection.INSTANCE.getStorage().getMemoryString("UP_DEVICE_MANGER_INIT", ""));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        UpLogLogger.logger().error("a line for the day's log");
        File logs = new File(app.getFilesDir(), "logs");
        for (long end = System.currentTimeMillis() + 60_000; !logged(logs, "a line for the day's log"); Thread.sleep(20)) {
            assertTrue("not logged", System.currentTimeMillis() < end);
        }
    }

    /** Whether one of the days' log files, uplog_yyyyMMdd.log, holds the text. */
    private static boolean logged(File logs, String text) throws IOException {
        File[] days = logs.listFiles((dir, name) -> name.matches("uplog_\\d{8}\\.log"));
        for (File day : days == null ? new File[0] : days) {
            if (Files.readString(day.toPath()).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
