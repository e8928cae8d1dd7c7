package com.galdarix.uhome.trace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galdarix.uhome.analytics.protobuffer.TraceDILog;
import com.galdarix.uhome.analytics.protobuffer.TraceNodeLog;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.uAnalytics.MobEvent;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The trace API: nodes added to a trace are handed on to the analytics SDK as flat maps under the
 * trace's id, with span ids derived from the nodes they relate to, and reach its trace collector.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Before
    public void setUp() {
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void stop() {
        MobEvent.stopSDK();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** The trace type and values of the n-th upload to the trace collector; 10 seconds at most. */
    private CloudState.Upload upload(int n) throws InterruptedException {
        List<CloudState.Upload> uploads = cloud.state().uploads();
        for (int i = 0; i < 200 && uploads.size() < n; i++) {
            Thread.sleep(50);
            uploads = cloud.state().uploads();
        }
        assertEquals(n, uploads.size());
        return uploads.get(n - 1);
    }

    private Map<String, String> bindValues(int n) throws Exception {
        CloudState.Upload upload = upload(n);
        assertEquals("bind", upload.name());
        return TraceNodeLog.UTraceMain.parseFrom(upload.data()).getUBInfos(0).getArgsMap();
    }

    @Test
    public void appNodesAreRecordedUnderTheTraceWithLinkedSpans() throws Exception {
        Trace trace = Trace.createTrace("bind");
        assertNotNull(trace);

        TraceNode cs = TraceNode.createCSNode("bindDevice", "ble");
        cs.add("dId", "dev-1");
        assertEquals(0, trace.addTraceNode(cs));
        Map<String, String> csMap = bindValues(1);
        assertEquals(trace.getTraceId(), csMap.get("uTraceId"));
        assertEquals("CS", csMap.get("step"));
        assertEquals("APP", csMap.get("sys"));
        assertEquals("bindDevice", csMap.get("bName"));
        assertEquals("dev-1", csMap.get("dId"));
        assertEquals("0.1", csMap.get("uSpanId"));

        TraceNode cr = TraceNode.createCRNode("bindDevice", "ble", cs);
        assertEquals(0, trace.addTraceNode(cr));
        Map<String, String> crMap = bindValues(2);
        assertEquals("0.1", crMap.get("uSpanId"));
        assertEquals("CR", crMap.get("step"));

        TraceNode nextCs = TraceNode.createNode("bindDevice", "ble", TraceNodeType.CS, null);
        trace.addTraceNode(nextCs);
        assertEquals("0.2", bindValues(3).get("uSpanId"));
    }

    @Test
    public void diNodeIsSentAsOpEventWithItsArgsFlattened() throws Exception {
        Trace trace = Trace.createDITrace();
        DITraceNode node = new DITraceNode("scan", "controlState", "dev-2", "00000", "1.0");
        node.add("args", "{\"scene\":\"list_dev\"}");

        assertEquals(0, trace.addDITraceNode(node));
        CloudState.Upload upload = upload(1);
        assertEquals("op", upload.name());
        Map<String, String> values = TraceDILog.UTraceMain.parseFrom(upload.data()).getUBInfos(0).getArgsMap();
        assertEquals(trace.getTraceId(), values.get("uTraceId"));
        assertEquals("dev-2", values.get("dId"));
        assertEquals("list_dev", values.get("scene"));
        assertNotNull(values.get("seqNum"));
        assertFalse(values.containsKey("args"));
    }
}
