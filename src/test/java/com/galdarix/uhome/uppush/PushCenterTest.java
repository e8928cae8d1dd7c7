package com.galdarix.uhome.uppush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.fcmchannel.FcmPushChannel;
import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.delegate.badage.impl.UpBadgeDelegate;
import com.galdarix.uhome.uppush.delegate.channel.impl.UpPushChannel;
import com.galdarix.uhome.uppush.delegate.provider.impl.UpModelProvider;
import com.galdarix.uhome.uppush.delegate.sender.impl.UpBroadcastSender;
import com.galdarix.uhome.uppush.delegate.user.impl.UpSpDelegate;
import com.galdarix.uhome.uppush.delegate.user.impl.UpUserDelegate;
import com.galdarix.uhome.uppush.interceptors.MessageInterceptor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A message the FCM channel receives goes through the push center's interceptors to the app's
 * NEW_MESSAGE broadcast, unless an interceptor consumes it; the badge reaches the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushCenterTest {

    private static final String MESSAGE = "{\"msgId\":\"m1\",\"msgName\":\"DEVICE_ALARM\",\"businessType\":2,"
            + "\"timestamp\":\"1700000000000\",\"body\":{\"view\":{\"showType\":3,\"title\":\"Washer\","
            + "\"content\":\"Done\",\"btns\":[{\"callId\":1,\"text\":\"OK\"}]}}}";

    @Test
    public void aPushedMessageReachesTheAppAndTheBadgeTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initContext(app);
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:123456789012:android:0123456789abcdef").setApiKey("AIzaSyA00000000000000000000000000000000").setProjectId("seasia").build());
        Settings.getInstance().setDelegate(new UpSpDelegate(app), new UpUserDelegate());
        PushCenter center = PushCenter.createInstance(new UpModelProvider(), null, UpPushChannel.create(),
                new UpBroadcastSender(app), new UpAndroidScheduler());
        center.init(false);
        center.setBadgeDelegate(new UpBadgeDelegate(app));
        assertTrue(PushCenter.isInitialized());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(FcmPushChannel.NOTIFICATION_CHANNEL_DEFAULT_CHANNEL));

        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra(UpBroadcastSender.EXTRA_MESSAGE));
            }
        }, new IntentFilter(UpBroadcastSender.ACTION_NEW_MESSAGE));
        List<String> seen = new ArrayList<>();
        center.addMessageInterceptor(new MessageInterceptor() {
            @Override
            public boolean intercept(PushData pushData) {
                seen.add(pushData.getReceiveType());
                return "CUST_MESSAGE".equals(pushData.getReceiveType());
            }

            @Override
            public boolean process(PushData pushData) {
                return true;
            }
        });

        FcmPushChannel.getInstance().receivePushData(pushData(MESSAGE, "NOTIFICATION_OPEN"));
        FcmPushChannel.getInstance().receivePushData(pushData(MESSAGE, "CUST_MESSAGE"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("NOTIFICATION_OPEN", "CUST_MESSAGE"), seen);
        assertEquals(List.of(MESSAGE), received);

        center.setBadge(3);
        Intent badge = Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> UpBadgeDelegate.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction()))
                .reduce((a, b) -> b).orElse(null);
        assertNotNull(badge);
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    private static PushData pushData(String message, String receiveType) {
        PushData data = new PushData();
        data.setMessage(message);
        data.setReceiveType(receiveType);
        return data;
    }
}
