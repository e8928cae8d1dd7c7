/*
 * Starts the push stack the way the app does: UpCloud with default API config, Firebase, two
 * lifecycle trackers, storage and UpPushInjection. It then follows one message from the FCM
 * service to a notification, a NEW_MESSAGE local broadcast and the push dialog. Then it follows
 * one custom message that is held in an MMKV store while the app is in the background and handed
 * over when an activity starts. Last come the badge broadcast and a read report, checked against
 * the CloudRule's recorded uploads. Each step depends on the state the previous one left, and
 * waitFor pumps the main looper between them.
 */
package com.galdarix.uhome.uppush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.fcmchannel.FcmPushChannel;
import com.galdarix.uhome.fcmchannel.FcmReceiverService;
import com.galdarix.uhome.pushui.UPPushPresenter;
import com.galdarix.uhome.pushui.common.PushDialog;
import com.galdarix.uhome.pushui.common.PushDialogActivity;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.delegate.badage.impl.UpBadgeDelegate;
import com.galdarix.uhome.uppush.delegate.sender.impl.UpBroadcastSender;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.mmkv.MMKV;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The push module as the app starts it: a message FCM delivers to the app's service is shown as a
 * notification, reaches the app's NEW_MESSAGE broadcast and opens its dialog; while the app is in
 * the background a custom message is stored and handed over when it comes back; the badge reaches
 * the launcher and a read report the push server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpPushInjectionTest {

    /**
     * msgId m1 is the id later reported as read; the view title Washer is what both the
     * notification and the dialog must show.
     */
    private static final String NOTIFICATION = "{\"msgId\":\"m1\",\"msgName\":\"DEVICE_ALARM\",\"businessType\":2,"
            + "\"timestamp\":\"1700000000000\",\"body\":{\"view\":{\"showType\":3,\"title\":\"Washer\","
            + "\"content\":\"Done\",\"btns\":[{\"callId\":1,\"text\":\"OK\"}]}}}";
    /**
     * msgId m2 is the key the background store uses, as the wait on decodeString("m2") shows;
     * showType 0 gives it no view to open.
     */
    private static final String CUSTOM = "{\"msgId\":\"m2\",\"msgName\":\"FAMILY_CHANGED\",\"businessType\":5,"
            + "\"timestamp\":\"1700000000500\",\"body\":{\"view\":{\"showType\":0}}}";

    /**
     * The rule backs the cloud calls and records uploads; the read report is read back from it at
     * the end.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void messagesReachTheAppAndAreKeptWhileItIsInTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        // Initialization can already have happened in this class loader, so the exception is
        // swallowed and the existing instance is used.
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // These defaults are read by ApiServer for every request made through UpCloud, including
        // the read report below.
        ApiServer.setDefaultConfig("appId", "MB-UZHSH-0001");
        ApiServer.setDefaultConfig("appKey", "app-key-for-tests");
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        // as the manifest's FirebaseInitProvider does, from the app's google-services values
        FirebaseApp.initializeApp(app);
        // The push tracker must be registered before any activity starts, or it would miss the
        // dialog screen stopping and never see the app go to the background.
        app.registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
        // Storing custom messages in the background is switched on here with both lists empty;
        // without it the custom message would not be held.
        Settings.getInstance().enableStoreCustomMsgMode(Collections.emptyList(), Collections.emptyList());

        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(app, "pw", false);
        // This is a second tracker, from the uplus util package, separate from the push module's
        // own ActivityLifecycle.
        app.registerActivityLifecycleCallbacks(com.galdarix.uhome.uplus.util.ActivityLifecycle.getInstance());

        // provideManager and isInitialized are only valid after this call.
        UpPushInjection.initialize(app, ProductType.SE_ASIA, NetType.SC, false);
        UPPushPresenter.getInstance().init(app);

        PushCenter center = UpPushInjection.provideManager();
        assertTrue(PushCenter.isInitialized());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Initialization creates the default FCM notification channel, which the notification
        // shown later is posted to.
        assertNotNull(manager.getNotificationChannel(FcmPushChannel.NOTIFICATION_CHANNEL_DEFAULT_CHANNEL));
        // Holds each NEW_MESSAGE payload in arrival order; the notification must land at index 0
        // and the custom message at index 1.
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra(UpBroadcastSender.EXTRA_MESSAGE));
            }
        }, new IntentFilter(UpBroadcastSender.ACTION_NEW_MESSAGE));

        // FCM hands a notification message to the app's service: it is shown as a notification and
        // goes on to the app, whose push UI opens the message's dialog
        Bundle fcm = new Bundle();
        // gcm.n.e set to "1" makes RemoteMessage carry a notification built from gcm.n.title and
        // gcm.n.body; the app payload itself travels under content.
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "Washer");
        fcm.putString("gcm.n.body", "Done");
        fcm.putString("content", NOTIFICATION);
        // setupService gives the service a context and a lifecycle, so onMessageReceived can post
        // notifications and send broadcasts.
        Robolectric.setupService(FcmReceiverService.class).onMessageReceived(new RemoteMessage(fcm));
        // Delivery goes through background work, so the broadcast is awaited rather than expected
        // at once.
        waitFor(() -> received.size() == 1);
        assertEquals(NOTIFICATION, received.get(0));
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Washer", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The push UI starts its dialog activity through the application; Robolectric only records
        // the intent, so it is replayed into buildActivity.
        Intent dialogIntent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PushDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        ActivityController<PushDialogActivity> dialogScreen =
                Robolectric.buildActivity(PushDialogActivity.class, dialogIntent).setup();
        PushDialog dialog = (PushDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Washer", dialog.getTitle().getText().toString());

        // the app goes to the background (its last screen stops): a custom message is stored, not
        // handed over
        dialogScreen.pause().stop();
        // The custom message goes straight into the channel, skipping the FCM service, with the
        // receive type that marks it as custom.
        FcmPushChannel.getInstance().receivePushData(pushData(CUSTOM, "CUST_MESSAGE"));
        MMKV store = MMKV.mmkvWithID("message");
        waitFor(() -> CUSTOM.equals(store.decodeString("m2")));
        // The count is still 1: while the app is in the background the message is stored and not
        // broadcast.
        assertEquals(1, received.size());

        // back in the foreground (an activity starts) it is handed over and leaves the store
        Robolectric.buildActivity(Activity.class).setup();
        waitFor(() -> received.size() == 2);
        assertEquals(CUSTOM, received.get(1));
        waitFor(() -> store.allKeys().length == 0);

        center.setBadge(3);
        // Several broadcasts may have been sent by now, so reduce keeps the last badge update,
        // which is the one setBadge(3) produced.
        Intent badge = Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> UpBadgeDelegate.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction()))
                .reduce((a, b) -> b).orElse(null);
        assertNotNull(badge);
        assertEquals(3, badge.getIntExtra("badge_count", -1));

        List<Boolean> reported = new ArrayList<>();
        // The callback reports true once the server accepts the report; its upload is the first
        // one the rule recorded.
        center.reportStatus("m1", (result, message) -> reported.add(result));
        waitFor(() -> !reported.isEmpty());
        assertEquals(List.of(true), reported);
        CloudState.Upload report = cloud.state().uploads().get(0);
        assertEquals("/ums/v1/msg/report", report.path());
        assertTrue(new String(report.data(), StandardCharsets.UTF_8).contains("\"msgId\":\"m1\""));
    }

    private static PushData pushData(String message, String receiveType) {
        PushData data = new PushData();
        data.setMessage(message);
        data.setReceiveType(receiveType);
        return data;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    private static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. Each round idles the main looper, so posted callbacks run, then
        // sleeps 20 ms so background threads can move on; a timeout or an interrupt fails the
        // test.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
