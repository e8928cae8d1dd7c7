/*
 * Carries two int error numbers from a router-info notification and routes the decoded message to
 * a new RouterInfoHandler. There is no toString override.
 */
package com.galdarix.uhome.config.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.config.RouterInfoHandler;

public class GetHaierRouterInfoNotify extends BasicNotify {
    //int	errNo	程序自身错误码(可选字段)
    //int	reason	路由器错误码
    @JSONField(name = "errNo")
    private int mErrNo;

    @JSONField(name = "reason")
    private int mReason;

    /**
     * The accessors drop the m prefix, so their names match the JSON keys errNo and reason rather
     * than the field names.
     */
    public int getErrNo() {
        return mErrNo;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new RouterInfoHandler();
    }

    public int getReason() {
        return mReason;
    }

    public void setErrNo(int errNo) {
        mErrNo = errNo;
    }

    public void setReason(int reason) {
        mReason = reason;
    }
}
