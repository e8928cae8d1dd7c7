package com.galdarix.uhome.trace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galdarix.uhome.trace.event.EventHandler;
import com.galdarix.uhome.trace.service.TraceNodeType;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * The trace API: nodes added to a trace are handed on as flat maps under the trace's id, with
 * span ids derived from the nodes they relate to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceTest {

    @Before
    public void setUp() {
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    private static EventHandler.Event lastEvent() {
        List<EventHandler.Event> events = EventHandler.getInstance().getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void appNodesAreRecordedUnderTheTraceWithLinkedSpans() {
        Trace trace = Trace.createTrace("bind");
        assertNotNull(trace);

        TraceNode cs = TraceNode.createCSNode("bindDevice", "ble");
        cs.add("dId", "dev-1");
        assertEquals(0, trace.addTraceNode(cs));
        Map<String, String> csMap = lastEvent().values;
        assertEquals("bind", lastEvent().name);
        assertEquals(trace.getTraceId(), csMap.get("uTraceId"));
        assertEquals("CS", csMap.get("step"));
        assertEquals("APP", csMap.get("sys"));
        assertEquals("bindDevice", csMap.get("bName"));
        assertEquals("dev-1", csMap.get("dId"));
        assertEquals("0.1", csMap.get("uSpanId"));

        TraceNode cr = TraceNode.createCRNode("bindDevice", "ble", cs);
        assertEquals(0, trace.addTraceNode(cr));
        assertEquals("0.1", lastEvent().values.get("uSpanId"));
        assertEquals("CR", lastEvent().values.get("step"));

        TraceNode nextCs = TraceNode.createNode("bindDevice", "ble", TraceNodeType.CS, null);
        trace.addTraceNode(nextCs);
        assertEquals("0.2", lastEvent().values.get("uSpanId"));
    }

    @Test
    public void diNodeIsSentAsOpEventWithItsArgsFlattened() {
        Trace trace = Trace.createDITrace();
        DITraceNode node = new DITraceNode("scan", "controlState", "dev-2", "00000", "1.0");
        node.add("args", "{\"scene\":\"list_dev\"}");

        assertEquals(0, trace.addDITraceNode(node));
        EventHandler.Event event = lastEvent();
        assertEquals("op", event.name);
        assertEquals(trace.getTraceId(), event.values.get("uTraceId"));
        assertEquals("dev-2", event.values.get("dId"));
        assertEquals("list_dev", event.values.get("scene"));
        assertNotNull(event.values.get("seqNum"));
        assertFalse(event.values.containsKey("args"));
    }
}
