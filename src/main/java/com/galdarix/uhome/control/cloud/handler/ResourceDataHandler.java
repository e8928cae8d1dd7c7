/*
 * Relays a resource data notification to listeners' onSeqDevStatus through
 * CloudEventDispatcher.notifyHandleDataChanged, logging the resource name and version.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.ResourceDataNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class ResourceDataHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        ResourceDataNotify dataNotify = (ResourceDataNotify) notify;

        // Listeners get the handle as transId, the resource name as resources, the data as status
        // and the version as connect.
        CloudEventDispatcher.getInstance().notifyHandleDataChanged(dataNotify.getHandle(),
                dataNotify.getResName(), dataNotify.getData(), dataNotify.getVersion());

        uSDKLogger.d("notify resource %s, version = %d", dataNotify.getResName(), dataNotify.getVersion());
    }
}
