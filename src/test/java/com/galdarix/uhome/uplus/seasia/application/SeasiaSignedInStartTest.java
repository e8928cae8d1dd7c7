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
import com.galdarix.uhome.uplus.bind.protocol.BindPageId;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.device.DevicePlugin;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.lite.hainer.activity.HainerActivity;
import com.galdarix.uhome.uplus.seasia.main.presentation.home.HomePageActivity;
import com.galdarix.uhome.uplus.sedeviceinitkit.launcher.DeviceRedirectActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;
import standin.cloud.CloudState;
import standin.flutter.Dart;

/**
 * A start after consent where the user signs in: the user domain's listener opens the home page,
 * the main Flutter container with the app's plugins, and the device part, started by the init
 * tasks, brings the family's appliance from the cloud into the device manager over the SDK; a
 * bind's success address goes on through the device's redirect page to the device's page, and a
 * page's discover scan lists the appliances waiting for configuration; push: sign-in registers the
 * app's FCM push id, a dialog message shows its notification and dialog, and its button reports it read.
 * Like SeasiaStartTest, it runs in a JVM of its own.
 */
@RunWith(SeasiaStartTest.DeviceStart.class)
@Config(application = SeasiaRestartTest.AgreedBefore.class, shadows = SeasiaStartTest.DefaultWalFlags.class)
public class SeasiaSignedInStartTest {

    private static final String APPLIANCE = "0007A8C1A001";
    private static final String TYPE_ID = "111c120024000810010100418000614300000000000000000000000000000000";
    /** the stand-in's washer, waiting for a soft-AP configuration */
    private static final String WASHER = "0007A8C1B002";
    private static final String MESSAGE = "{\"msgId\":\"m1\",\"msgName\":\"DEVICE_ALARM\",\"businessType\":2,\"body\":"
            + "{\"view\":{\"showType\":3,\"title\":\"Washer\",\"content\":\"Washing done\",\"btns\":[{\"callId\":1,\"text\":\"OK\"}]}}}";

    @Test
    public void aSignedInUserReachesTheHomePageWithTheFamilysAppliance() {
        Application app = RuntimeEnvironment.getApplication();
        CloudState cloud = CloudStandIn.start().state();
        cloud.registerApp(AppUtils.getAppId(), AppUtils.getAppKey());
        CloudState.User ada = cloud.addUser("ada@example.com", "secret");
        cloud.bind(ada, ada.families.get(0).familyId, APPLIANCE, "Bedroom air conditioner", Map.of("typeId", TYPE_ID));
        // the appliance's config (its logic engine) and its page, both found by its type id
        cloud.addResource("config", TYPE_ID, "1.0.0", "config.json", "{}".getBytes(StandardCharsets.UTF_8));
        cloud.addResource("mPaaS", TYPE_ID, "1.0.0", "aircon.zip", new byte[]{1});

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

        BindProtocolKt.getIntentClient().goToPage(BindPageId.PAGE_DEVICE_DETAIL, null, Map.of("deviceId", APPLIANCE), null, 0);
        Robolectric.buildActivity(DeviceRedirectActivity.class, started(app, DeviceRedirectActivity.class)).setup();
        assertTrue(started(app, HainerActivity.class).getStringExtra("h5ParamVdnUrl")
                .startsWith("mpaas://" + TYPE_ID + "?devicemac=" + APPLIANCE));

        Dart dart = new Dart(page.getFlutterEngine());
        assertTrue(FlutterPages.call(dart, "flutterBasecore", "StartScanForDiscoverPlugin").isSuccess());
        await(() -> String.valueOf(FlutterPages.call(dart, "flutterBasecore", "GetDevInfoListForDiscoverPlugin").result())
                .contains("deviceId=" + WASHER));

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

    /** Starts not yet asked for. */
    private static final List<Intent> starts = new ArrayList<>();

    /** The next start of the given screen; starts of others stay for their own asks. */
    static Intent started(Application app, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                starts.add(next);
            }
            found[0] = starts.stream().filter(i -> screen.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
            return starts.remove(found[0]);
        });
        return found[0];
    }

    static void await(BooleanSupplier condition) {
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
