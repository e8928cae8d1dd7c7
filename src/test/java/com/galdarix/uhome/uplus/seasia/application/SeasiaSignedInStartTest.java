package com.galdarix.uhome.uplus.seasia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galdarix.uhome.fcmchannel.FcmPushChannel;
import com.galdarix.uhome.fcmchannel.FcmReceiverService;
import com.galdarix.uhome.pushui.R;
import com.galdarix.uhome.pushui.common.PushDialog;
import com.galdarix.uhome.pushui.common.PushDialogActivity;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceState;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.uplus.flutter.plugin.device.DevicePlugin;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;

/**
 * A start after consent where the user signs in: the user domain's listener opens the home page,
 * the main Flutter container with the app's plugins, and the device part, started by the init
 * tasks, brings the family's appliance from the cloud into the device manager over the SDK; push:
 * sign-in registers the app's FCM push id, a dialog message shows its notification and dialog, and
 * its button reports it read.
 * Like SeasiaStartTest, it runs in a JVM of its own.
 */
@RunWith(SeasiaStartTest.DeviceStart.class)
@Config(application = SeasiaRestartTest.AgreedBefore.class, shadows = SeasiaStartTest.DefaultWalFlags.class)
public class SeasiaSignedInStartTest {

    private static final String APPLIANCE = "0007A8C1A001";
    private static final String TYPE_ID = "111c120024000810010100418000614300000000000000000000000000000000";
    private static final String MESSAGE = "{\"msgId\":\"m1\",\"msgName\":\"DEVICE_ALARM\",\"businessType\":2,\"body\":"
            + "{\"view\":{\"showType\":3,\"title\":\"Washer\",\"content\":\"Washing done\",\"btns\":[{\"callId\":1,\"text\":\"OK\"}]}}}";

    @Test
    public void aSignedInUserReachesTheHomePageWithTheFamilysAppliance() {
        Application app = RuntimeEnvironment.getApplication();
        CloudState cloud = CloudStandIn.start().state();
        cloud.registerApp(AppUtils.getAppId(), AppUtils.getAppKey());
        CloudState.User ada = cloud.addUser("ada@example.com", "secret");
        cloud.bind(ada, ada.families.get(0).familyId, APPLIANCE, "Bedroom air conditioner", Map.of("typeId", TYPE_ID));

        // the app's push id: the token FCM gave this app instance at start (Play services, Google's token server)
        await(() -> FcmPushChannel.getInstance().getPushId() != null);
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        domain.logIn("ada@example.com", "secret", null);
        // the user domain's listener opens the home page: the main Flutter page, signed in, with the app's plugins
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, started(app, HomePageActivity.class)).setup().get();
        List<String> dartArgs = page.getFlutterEngine().getDartExecutor().getDartEntrypointArgs();
        assertEquals("flutter://index.html", dartArgs.get(0));
        assertEquals("true", dartArgs.get(dartArgs.indexOf("is_logined") + 1));
        assertTrue(page.getFlutterEngine().getPlugins().has(DevicePlugin.class));

        UpDeviceManager manager = UpDeviceInjection.getInstance().getManager();
        await(() -> manager.getDevice(WifiDeviceToolkit.PROTOCOL, APPLIANCE) != null);
        UpDevice device = manager.getDevice(WifiDeviceToolkit.PROTOCOL, APPLIANCE);
        await(() -> device.getState() == UpDeviceState.PREPARED);

        // sign-in registers the push id at the push server
        String register = upload(cloud, "/ums/v1/register");
        assertTrue(register, register.contains("\"pushId\":\"" + FcmPushChannel.getInstance().getPushId() + "\""));
        // a dialog message from FCM: its notification and its dialog, whose button reports it read
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Washer");
        fcm.putString("gcm.n.body", "Done");
        fcm.putString("content", MESSAGE);
        Robolectric.setupService(FcmReceiverService.class).onMessageReceived(new RemoteMessage(fcm));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Washer", shown.extras.getString(Notification.EXTRA_TITLE));
        Robolectric.buildActivity(PushDialogActivity.class, started(app, PushDialogActivity.class)).setup();
        PushDialog dialog = (PushDialog) ShadowDialog.getLatestDialog();
        assertEquals("Washing done", dialog.getMsg().getText().toString());
        dialog.findViewById(R.id.uppush_right_btn).performClick();
        assertTrue(upload(cloud, "/ums/v1/msg/report").contains("\"msgId\":\"m1\""));

        domain.logOut(null);
        assertEquals("mpaas://sealogin", started(app, HainerActivity.class).getStringExtra("h5ParamVdnUrl"));
        await(() -> manager.getDevice(WifiDeviceToolkit.PROTOCOL, APPLIANCE) == null);
    }

    /** The body of the first upload to the path, once there is one. */
    private static String upload(CloudState cloud, String path) {
        CloudState.Upload[] found = new CloudState.Upload[1];
        await(() -> (found[0] = cloud.uploads().stream().filter(u -> u.path().equals(path)).findFirst().orElse(null)) != null);
        return new String(found[0].data(), StandardCharsets.UTF_8);
    }

    /** The next start of the given screen, skipping the others. */
    private static Intent started(Application app, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
