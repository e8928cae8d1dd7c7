/*
 * Feeds PushData through CustomMessageInterceptor with a stub trace channel that records the
 * content_type attribute of each trace. One call to trace() clears the record, runs the
 * interceptor once and returns what was recorded. The message builder varies the view, extData and
 * extParam, so the test can pair each combination with the receive type to get its expected
 * content type, or no trace at all.
 */
package com.galdarix.uhome.uppush.delegate.intercept.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uppush.data.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each received message is traced (MB17695) with the kind of content it shows, by how it arrived
 * and its show type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomMessageInterceptorTest {

    /**
     * Filled by the stub channel set up in the test; trace() empties it before each interception.
     */
    private final List<Object> traced = new ArrayList<>();

    /**
     * Omits extData or extParam when null. For example, message("{\"showType\":3}", null, null)
     * gives {"msgId":"m","body":{"view":{"showType":3}}}.
     */
    private static String message(String view, String extData, String extParam) {
        return "{\"msgId\":\"m\",\"body\":{\"view\":" + view
                + (extData == null ? "" : ",\"extData\":" + extData)
                + (extParam == null ? "" : ",\"extParam\":" + extParam) + "}}";
    }

    private List<Object> trace(String receiveType, String message) {
        traced.clear();
        PushData data = new PushData();
        data.setReceiveType(receiveType);
        data.setMessage(message);
        CustomMessageInterceptor.getInstance().intercept(data);
        // A copy is returned, because the next call clears the shared list.
        return new ArrayList<>(traced);
    }

    @Test
    public void receivedMessagesAreTracedByWhatTheyShow() {
        // The channel must be set before initializeTrace; its attribute overload also checks that
        // every trace uses the receive-message event name.
        UpEventTrace.setTraceChannel(new UpEventTrace.TraceChannel() {
            @Override public void initializeTrace(Application app) { }
            @Override public void disableDataCollect() { }
            @Override public void enableDataCollect() { }
            @Override public void setUserId(String userId) { }
            @Override public void clearUserId() { }
            @Override public String getSessionId() { return ""; }
            @Override public void trace(String evenName) { }
            @Override public void trace(String evenName, Map<String, Object> attrs) {
                assertEquals(CustomMessageInterceptor.TRACE_RECEIVE_MESSAGE, evenName);
                traced.add(attrs.get("content_type"));
            }
            @Override public UpEventTrace.TraceResult executeTrace(String evenName, Map<String, Object> attrs) {
                return null;
            }
        });
        UpEventTrace.initializeTrace(RuntimeEnvironment.getApplication());

        String dialog = "{\"showType\":3}";
        assertEquals(List.of("消息-弹窗"), trace("CUST_MESSAGE", message(dialog, null, null)));
        assertEquals(List.of("通知-弹窗"), trace("NOTIFICATION_RECEIVE", message(dialog, null, null)));
        // The same dialog view sent as a notification gets a different content type once extParam
        // carries actWithNotify true.
        assertEquals(List.of("通知+消息-弹窗"),
                trace("NOTIFICATION_RECEIVE", message(dialog, null, "{\"actWithNotify\":true}")));
        assertEquals(List.of("通知-跳转"),
                trace("NOTIFICATION_RECEIVE", message(dialog, "{\"isShowUI\":0}", null)));
        // a notification that runs without UI counts as a jump only when it carries an API
        assertEquals(List.of("通知-跳转"), trace("NOTIFICATION_RECEIVE",
                message("{\"showType\":0}", "{\"api\":{\"apiType\":\"openPage\"}}", null)));
        // A notification with showType 0 that carries no API is not traced at all.
        assertEquals(List.of(), trace("NOTIFICATION_RECEIVE", message("{\"showType\":0}", null, null)));
        assertEquals(List.of("toast"), trace("CUST_MESSAGE", message("{\"showType\":1}", null, null)));
        // An unparseable message produces no trace, and no exception reaches the test.
        assertEquals(List.of(), trace("CUST_MESSAGE", "not a message"));
    }
}
