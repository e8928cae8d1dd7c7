/*
 * Relays a resource event notification to listeners' onSeqResult through
 * CloudEventDispatcher.notifyHandleChanged, and logs the event.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceEventNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceEventHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        ResourceEventNotify eventNotify = (ResourceEventNotify) notify;

        // The handle becomes transId, and the event value becomes state.
        CloudEventDispatcher.getInstance().notifyHandleChanged(eventNotify.getHandle(), eventNotify.getEvent());

        uSDKLogger.d("notify resource event state %d", eventNotify.getEvent());
    }
}
