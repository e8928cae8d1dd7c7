/*
 * Forwards a cloud trace callback notification to listeners' onDeviceTimed through
 * CloudEventDispatcher.notifyTraceReported, then logs it.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.CloudTraceCbNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class CloudTraceHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        CloudTraceCbNotify cloudTraceNotify = (CloudTraceCbNotify) notify;

        // Arguments go in order: traceId as event, bid as traceId, bname as type, subSys as
        // deviceId, span as timestamp and code as code.
        CloudEventDispatcher.getInstance().notifyTraceReported(cloudTraceNotify.getTraceId(), cloudTraceNotify.getBid
                (), cloudTraceNotify.getBname(), cloudTraceNotify.getSubSys(), cloudTraceNotify.getSpan(),
                cloudTraceNotify.getCode());

        uSDKLogger.d("notify cloud trace cb notify %s", cloudTraceNotify);
    }
}
