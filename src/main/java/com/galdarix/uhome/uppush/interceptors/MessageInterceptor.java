package com.galdarix.uhome.uppush.interceptors;

import com.galdarix.uhome.uppush.data.PushData;

/**
 * Sees every received message in the order the interceptors were added. When intercept answers
 * true, process runs; process answering true consumes the message, false passes it on to the
 * next interceptor and at last to the message flow.
 */
public interface MessageInterceptor {

    boolean intercept(PushData pushData);

    boolean process(PushData pushData);
}
