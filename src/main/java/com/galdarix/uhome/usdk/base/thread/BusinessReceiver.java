package com.galdarix.uhome.usdk.base.thread;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.event.IBizReceiveEvent;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.handler.ResponseHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.InComing;

/**
 * Routes what came in: a response to the request waiting for its sn, a notification to its
 * handler.
 */
class BusinessReceiver implements IBizReceiveEvent {

    @Override
    public void onSendFinished(BasicReq req) {
        uSDKLogger.d("request <%d> %s sent", req.getSn(), req.getClass().getSimpleName());
    }

    @Override
    public void onSendError(BasicReq req) {
        // Nothing reached the native side, so no answer will come: end the request at once.
        req.triggerTimeout();
    }

    @Override
    public void onReceive(InComing inComing) {
        if (inComing instanceof BasicResp) {
            ResponseHandler.getInstance().handle((BasicResp) inComing);
        } else if (inComing instanceof BasicNotify) {
            BasicNotify notify = (BasicNotify) inComing;
            NotifyHandler handler = notify.getNotifyHandler();
            if (handler == null) {
                uSDKLogger.w("notify %s has no handler", notify.getClass().getSimpleName());
                return;
            }
            handler.handleReceive(notify);
        }
    }

    @Override
    public void onParsePacketError(String packet) {
        uSDKLogger.e("cannot parse packet %s", packet);
    }
}
