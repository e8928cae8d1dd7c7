package com.galdarix.uhome.uplus.flutter.plugin.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.flutter.Dart;

/**
 * Messages between Flutter pages and the app: a page's message becomes a local broadcast, and the
 * app's common event broadcasts reach the page that they name (or every page when they name none).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagePluginTest {
    /**
     * One channel carries both the page's messages to the app and the app's messages to the page.
     */
    private static final String CHANNEL = "upflutter_message_channel";
    /**
     * A broadcast with this action carries a messageName and a JSON messageData, and the last test
     * targets another page through a hold id key in that JSON.
     */
    private static final String COMMON_EVENT = "com.galdarix.uhome.uplus.message.COMMON_EVENT_MESSAGE";

    private Application app;
    private MultiEnginesContainer page;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        // openPage records the container it runs, so closePages can destroy it in tearDown.
        page = FlutterPages.openPage(app, "flutter://device/detail");
        dart = new Dart(page.getFlutterEngine());
    }

    @After
    public void tearDown() {
        // If this page stayed on the router's page stack, a later test's page would be started
        // from this test's activity.
        FlutterPages.closePages();
    }

    @Test
    public void aPageMessageBecomesALocalBroadcast() {
        final List<Intent> received = new ArrayList<>();
        // The receiver filters on the message name, because a page's messageName becomes the
        // action of the local broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("deviceBound"));

        // messageData is sent as a map and arrives as a JSON string extra, so {id=d1} becomes
        // "{\"id\":\"d1\"}".
        dart.send(CHANNEL, FlutterPages.map("messageName", "deviceBound", "messageData", FlutterPages.map("id", "d1")));
        // Both the plugin's handling and the local broadcast delivery are queued on the main
        // looper, so nothing is received before this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("{\"id\":\"d1\"}", received.get(0).getStringExtra("messageData"));
    }

    @Test
    public void aPageMessageIsAnswered() {
        // A message without messageData still has to be answered, and only the reply is checked.
        Dart.Call call = dart.send(CHANNEL, FlutterPages.map("messageName", "deviceBound"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(call.isReplied());
    }

    @Test
    public void theContainerTellsItsOwnPageItIsShownButNotAnotherPage() {
        // The container sends its shown message as it starts, so idling first makes sure that
        // message is among those recorded.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> messages = dart.messages(CHANNEL);
        assertEquals("FlutterContainerShown", ((Map<?, ?>) messages.get(0)).get("messageName"));
        // The container identifies itself by its hashCode in hex, so a hashCode of 255 would
        // appear as "ff".
        String ownId = Integer.toHexString(page.hashCode());
        assertTrue(((String) ((Map<?, ?>) messages.get(0)).get("messageData")).contains(ownId));

        Intent other = new Intent(COMMON_EVENT)
                .putExtra("messageName", "FlutterContainerHidden")
                .putExtra("messageData", "{\"flutter_napi_native_shell_hold_id\":\"other\"}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(other);
        // idleFor also runs tasks posted with a delay of up to a second, so a late message sent to
        // this page would still be counted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // The count is unchanged, because the hidden event named another hold id and did not reach
        // this page.
        assertEquals(messages.size(), dart.messages(CHANNEL).size());
    }
}
