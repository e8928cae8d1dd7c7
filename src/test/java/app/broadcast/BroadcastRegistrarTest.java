/*
 * Tests BroadcastRegistrar's two duties. A Wi-Fi state broadcast must be published on the
 * TopicWiFiState topic, and the receiver must stay registered until its last holder unregisters.
 * Each test starts the message bus in Complicated mode, with tasks run by uSDKAsyncTask, and
 * subscribes a listener that queues each message's obj. Teardown unsubscribes and unregisters
 * until holders reaches zero, so no registration carries into the next test.
 */
package app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.uhome.usdk.library.mq.OnTopicListener;
import com.galdarix.uhome.usdk.library.mq.core.Settings;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadcastRegistrarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Capacity 4: add throws once four messages are queued without being polled.
     */
    private final BlockingQueue<Object> wifiStates = new ArrayBlockingQueue<>(4);
    private final OnTopicListener listener = (topic, message) -> wifiStates.add(message.obj);

    @Before
    public void setUp() {
        UHomeMq.instance().initialize(Settings.newBuilder()
                .mode(Settings.Mode.Complicated)
                .threadPoolFactory(uSDKAsyncTask::execute)
                .build());
        UHomeMq.instance().subscribeTopic("TopicWiFiState", listener);
    }

    @After
    public void tearDown() {
        UHomeMq.instance().unsubscribeTopic("TopicWiFiState", listener);
        while (BroadcastRegistrar.holders > 0) {
            BroadcastRegistrar.unregister(app);
        }
    }

    @Test
    public void wifiStateChangeIsPublishedOnItsTopic() throws InterruptedException {
        BroadcastRegistrar.register(app);

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // Robolectric delivers the broadcast only when the main looper runs its queued work, so
        // without this the receiver never sees it.
        shadowOf(Looper.getMainLooper()).idle();

        // The published obj is the state from the intent's extra, boxed. poll waits because
        // publishing can run on the bus's async threads.
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifiStates.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void receiverStaysWhileAnyScannerHoldsIt() {
        BroadcastRegistrar.register(app);
        BroadcastRegistrar.register(app);
        // Two registers and one unregister leave one holder, so the receiver must still be
        // registered.
        BroadcastRegistrar.unregister(app);

        assertTrue(hasRegistrar());

        // The second unregister drops the count to zero and the receiver must be gone.
        BroadcastRegistrar.unregister(app);

        assertFalse(hasRegistrar());
    }

    private boolean hasRegistrar() {
        // Searches the shadow's registered receivers for any BroadcastRegistrar instance.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BroadcastRegistrar);
    }
}
