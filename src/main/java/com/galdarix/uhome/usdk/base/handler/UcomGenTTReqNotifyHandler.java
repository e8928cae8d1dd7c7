/*
 * Turns an incoming request notify into a UcomGenTTReq by copying its fields one by one. It sets
 * the native service singleton as the sender and sends the request through BusinessCenter with the
 * value 20. The response callback hands the result to notifyUcomGenTT, the same path
 * UcomGenTTNotifyHandler uses.
 */
package com.galdarix.uhome.usdk.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.UcomGenTTReqNotify;
import com.galdarix.uhome.usdk.base.json.req.UcomGenTTReq;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;

public class UcomGenTTReqNotifyHandler extends NotifyHandler {
    @Override
    public void handleReceive(BasicNotify notify) {
        UcomGenTTReqNotify ttReqNotify = (UcomGenTTReqNotify) notify;
        uSDKLogger.i("receive ucomGenTTReqNotify<%s>", ttReqNotify.toString());
        UcomGenTTReq req = new UcomGenTTReq();
        req.setDevId(ttReqNotify.getDevId());
        req.setTraceId(ttReqNotify.getTraceId());
        req.setFrom(ttReqNotify.getFrom());
        req.setBroadcast(ttReqNotify.getBroadcast());
        req.setModule(ttReqNotify.getModule());
        req.setTt_version(ttReqNotify.getTt_version());
        req.setTt_config(ttReqNotify.getTt_config());
        req.setTt_bizType(ttReqNotify.getTt_bizType());
        req.setTt_data(ttReqNotify.getTt_data());
        // The notify's sn is reused here instead of a new number from
        // RequestHandler.getEventNumber.
        req.setSn(ttReqNotify.getSn());
        req.setNativeSender(SDKBaseNativeService.getInstance());
        BusinessCenter.newInstance().sendRequest(req, 20, response -> BusinessCenter.newInstance().notifyUcomGenTT(response));
    }
}
