/*
 * Relays a board FOTA status notification to CloudEventDispatcher listeners and then logs it.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

public class BoardFotaStatusHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {
        BoardFOTAStatusNotify statusNotify = (BoardFOTAStatusNotify) notify;

        // Listeners' onDeviceAttrDetail receives devId, then errNum as errorCode, status as
        // commandId, traceId as description and the download progress as commandValue.
        CloudEventDispatcher.getInstance().notifyDeviceExtendedChanged(statusNotify.getDevId(), statusNotify
                .getErrNum(), statusNotify.getStatus(), statusNotify.getTraceId(), statusNotify
                .getDownloadProgress());

        uSDKLogger.d("notify fota status msg %s", statusNotify);
    }
}
