/*
 * Casts the notify, logs it and passes it to BusinessCenter's notifyUcomGenTT for further
 * delivery. It expects a non-null notify of this type.
 */
package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.control.base.json.notify.UcomGenTTNotify;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;

public class UcomGenTTNotifyHandler extends NotifyHandler{
    @Override
    public void handleReceive(BasicNotify notify) {
        UcomGenTTNotify genTTNotify = (UcomGenTTNotify) notify;
        uSDKLogger.i("receive ucomGenTTNotify<%s>",genTTNotify.toString());
        BusinessCenter.newInstance().notifyUcomGenTT(genTTNotify);
    }
}
