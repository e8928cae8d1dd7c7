package com.galdarix.uhome.uAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.analytics.dao.AnalyticsDao;
import com.galdarix.uhome.analytics.protobuffer.TraceDILog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The analytics SDK as the device start runs it (MobEvent.init, stopSDK): a trace made while the phone
 * is offline is kept in the SDK's database and sent, once online, as a protobuf batch to the trace
 * collector by the catcher of the default trace policy; stopping the SDK discards the traces not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobEventTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final int logLevel = uSDKLogger.getLogLevel();

    @After
    public void stop() {
        MobEvent.stopSDK();
        Thread.setDefaultUncaughtExceptionHandler(original);
        uSDKLogger.setLogLevel(logLevel);
    }

    @Test
    public void traceKeptOfflineIsSentAsBatchOnceOnlineAndStopDiscardsKeptOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // the default report interval: the catcher looks for kept traces every 30 seconds (an earlier
        // device start in this JVM may have initialised the SDK with its own config: only a first init counts)
        MobEvent.stopSDK();
        MobEvent.init(new AnalysisConfig.Builder(app).build());
        HashMap<String, String> trace = new HashMap<>();
        trace.put("uTraceId", "trace-1");
        trace.put("sys", "USDK");
        MobEvent.onTraceEvent(app, "op", trace);
        assertEquals(List.of("op"), awaitBids(app, false));
        assertTrue(cloud.state().uploads().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        List<CloudState.Upload> uploads = cloud.state().uploads();
        for (int i = 0; i < 300 && uploads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(50);
            uploads = cloud.state().uploads();
        }
        assertEquals(1, uploads.size());
        CloudState.Upload upload = uploads.get(0);
        assertEquals("/utracelog/v1/collector", upload.path());
        assertEquals("op", upload.name());
        assertEquals("MB-SEASIA-0000", upload.userId());
        TraceDILog.UTraceMain batch = TraceDILog.UTraceMain.parseFrom(upload.data());
        assertEquals(1, batch.getTotal());
        assertEquals(trace, batch.getUBInfos(0).getArgsMap());
        assertTrue(awaitBids(app, true).isEmpty());

        // stopping discards the traces not sent yet
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MobEvent.onTraceEvent(app, "op", trace);
        assertEquals(List.of("op"), awaitBids(app, false));
        MobEvent.stopSDK();
        assertTrue(AnalyticsDao.getInstance(app).getTraceBids().isEmpty());
    }

    /** The trace types kept in the database, once they are (not) empty; 10 seconds at most. */
    private static List<String> awaitBids(Context context, boolean empty) throws InterruptedException {
        List<String> bids = AnalyticsDao.getInstance(context).getTraceBids();
        for (int i = 0; i < 200 && bids.isEmpty() != empty; i++) {
            Thread.sleep(50);
            bids = AnalyticsDao.getInstance(context).getTraceBids();
        }
        return bids;
    }
}
