/*
 * Relays a resource connection state notification to listeners' onSeqDevResult through
 * CloudEventDispatcher.notifyHandleStateChanged, and logs the transaction id and status.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceConnectStateNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceConnectStateHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        ResourceConnectStateNotify stateNotify = (ResourceConnectStateNotify) notify;

        // getHandle() fills the long transId parameter, getTransId() fills the String handle
        // parameter, and getStatus() becomes status.
        CloudEventDispatcher.getInstance().notifyHandleStateChanged(stateNotify.getHandle(),
                stateNotify.getTransId(), stateNotify.getStatus());

        uSDKLogger.d("notify resource %s connect state %s", stateNotify.getTransId(), stateNotify.getStatus());
    }
}
