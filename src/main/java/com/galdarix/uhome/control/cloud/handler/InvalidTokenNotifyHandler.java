/*
 * Reacts to an invalid-token notification by passing its token to the cloud event dispatcher as a
 * device deletion, logging it, and recording a token failure with the trace factory.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class InvalidTokenNotifyHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        // The cast assumes only InvalidTokenNotify instances are routed here; any other
        // BasicNotify subtype throws ClassCastException before anything reaches the dispatcher or
        // the trace.
        InvalidTokenNotify invalidTokenNotify = (InvalidTokenNotify) notify;

        CloudEventDispatcher.getInstance().notifyDeviceDeleted(invalidTokenNotify.getToken());
        uSDKLogger.d("notify invalid token msg %s", invalidTokenNotify.getToken());

        DITraceFactory.getSingleInstance().diTokenFailure(invalidTokenNotify.getToken());
    }

}
