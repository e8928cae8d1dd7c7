package com.galdarix.uhome.uplus.upfirebasetrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.upfirebasetrace.impl.FirebaseChannel;
import com.galdarix.uhome.uplus.uptrace.UpEventTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Trace events go through UpEventTrace to the Firebase channel, which checks them and logs valid
 * ones to Firebase Analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseChannelTest {

    @Test
    public void traceEventsReachTheFirebaseChannel() {
        Application app = RuntimeEnvironment.getApplication();
        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(app, "pw", false);
        UpEventTrace.setTraceChannel(new FirebaseChannel());
        UpEventTrace.initializeTrace(app);

        Map<String, Object> attrs = new HashMap<>();
        attrs.put("category", "server");
        attrs.put("count", 2);
        UpEventTrace.TraceResult result = UpEventTrace.executeTrace("ServerDomainChange_View", attrs);
        assertTrue(result.toString(), result.isSuccess);
        assertEquals("000000", result.errorCode);

        // A view event needs its category.
        attrs.remove("category");
        result = UpEventTrace.executeTrace("ServerDomainChange_View", attrs);
        assertFalse(result.isSuccess);
        assertEquals("900003", result.errorCode);

        // A value Firebase can't take fails when the event is put together, and nothing is logged.
        attrs.put("category", "server");
        attrs.put("nested", new HashMap<String, Object>());
        result = UpEventTrace.executeTrace("ServerDomainChange_View", attrs);
        assertFalse(result.isSuccess);
        assertEquals("900000", result.errorCode);
    }
}
