/*
 * A push-message interceptor shared as one lazily built instance. It records an event trace for
 * each message whose text is non-empty. intercept picks those messages, and process logs and
 * traces their receive type.
 */
package com.galdarix.uhome.uplus.seasia.baseinit;

import android.text.TextUtils;

import com.galdarix.uhome.uplus.uptrace.UpEventTrace;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.interceptors.MessageInterceptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Traces every push message that arrives, then lets it go on to the message flow.
 */
public class TraceMessageInterceptor implements MessageInterceptor {

    /**
     * One event name is shared by the log line and the trace call, so both carry the same name.
     */
    public static final String TRACE_PUSH_RECEIVE = "PushMessage_Receive";

    private static class Singleton {
        /**
         * The holder class is initialised only on the first getInstance call, and the JVM's class
         * initialisation makes that single construction thread-safe without locks.
         */
        private static final TraceMessageInterceptor INSTANCE = new TraceMessageInterceptor();
    }

    public static TraceMessageInterceptor getInstance() {
        return Singleton.INSTANCE;
    }

    private TraceMessageInterceptor() {
    }

    @Override
    public boolean intercept(PushData pushData) {
        // Null data and null or empty message text are skipped, which is why process reads
        // pushData without its own null check.
        return pushData != null && !TextUtils.isEmpty(pushData.getMessage());
    }

    /**
     * @return false: the message is only traced, not consumed
     */
    @Override
    public boolean process(PushData pushData) {
        // The trace carries a single variable, e.g. {receiveType=<getReceiveType() result>}.
        Map<String, Object> variable = new HashMap<>();
        variable.put("receiveType", pushData.getReceiveType());
        Log.logger().info("TraceMessageInterceptor trace {} receiveType={}", TRACE_PUSH_RECEIVE, pushData.getReceiveType());
        UpEventTrace.trace(TRACE_PUSH_RECEIVE, variable);
        return false;
    }
}
