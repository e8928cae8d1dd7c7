/*
 * A new engine registers the app's plugins, including the trace plugin, and each test calls its
 * "trace" channel through FlutterPages.call, which idles the main looper so the answer is in place
 * before it is read. The trace channel is set up first, and the answers that channel gives reach
 * the page as success or error codes.
 */
package com.galdarix.uhome.uplus.flutter.plugin.trace;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.call;
import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.map;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.upfirebasetrace.impl.FirebaseChannel;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page records an analytics event through the trace plugin's channel and gets the trace
 * channel's verdict back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TracePluginTest {
    /**
     * Each test builds this engine with FlutterPages.engine; it is not a page in a container.
     */
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        // The channel is set before initializeTrace, and the event checks in the first test are
        // answered by this channel.
        UpEventTrace.setTraceChannel(new FirebaseChannel());
        UpEventTrace.initializeTrace(app);
        dart = FlutterPages.engine(app);
    }

    @Test
    public void aPageTracesAnEventAndHearsWhetherTheChannelTookIt() {
        // A view event sent together with its category is expected to be accepted.
        Dart.Call taken = call(dart, "trace", "traceEventWithResult", "eventId", "ServerDomainChange_View",
                "variable", map("category", "server"));
        // An accepted event answers with a result map whose retCode is checked.
        assertEquals("000000", ((Map<?, ?>) taken.result()).get("retCode"));

        // a view event needs its category
        Dart.Call refused = call(dart, "trace", "traceEventWithResult", "eventId", "ServerDomainChange_View",
                "variable", map("count", 2));
        // Without the category, the same event comes back as an error answer with this code.
        assertEquals("900003", refused.errorCode());
    }

    @Test
    public void anEventWithoutIdIsAParameterError() {
        // No key/value arguments give an empty argument map, so the call has no eventId at all.
        assertEquals("900000", call(dart, "trace", "traceEvent").errorCode());
    }
}
