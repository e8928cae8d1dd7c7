/*
 * Casts the response notify and logs it. Nothing else is done with it, so no waiting request or
 * listener is reached from here.
 */
package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.UcomGenTTRespNotify;

public class UcomGenTTRespNotifyHandler extends NotifyHandler {
    @Override
    public void handleReceive(BasicNotify notify) {
        UcomGenTTRespNotify respNotify = (UcomGenTTRespNotify) notify;
        uSDKLogger.i("receive ucomGenTTRespNotify<%s>", respNotify.toString());
    }
}
