/*
 * Holds one direct-link bind progress notification with a device ID, an int progress, a result and
 * an internal error number, each decoded from its @JSONField key. getNotifyHandler routes it to a
 * new DirectLinkBindHandler. As primitive ints, the three numeric fields read 0 until they are
 * set.
 */
package com.galdarix.uhome.config.json.notify;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.config.DirectLinkBindHandler;

public class NewDirectLinkBindProgressNotify extends BasicNotify {
    //String	devId	设备 ID
    //int	progress	进度
    //int	result	绑定结果，不为 0 时表示绑定流程失败
    //int	errNo	程序内部错误码
    @JSONField(name = "devId")
    private String mDevId;
    /**
     * Progress is an int here, while ConfigProcessNotify keeps its progress as a String.
     */
    @JSONField(name = "progress")
    private int mProgress;
    @JSONField(name = "result")
    private int mResult;
    @JSONField(name = "errNo")
    private int mErrNo;

    public String getDevId() {
        return mDevId;
    }

    public int getErrNo() {
        return mErrNo;
    }

    /**
     * Each call builds its own DirectLinkBindHandler instance.
     */
    @Override
    public NotifyHandler getNotifyHandler() {
        return new DirectLinkBindHandler();
    }

    public int getProgress() {
        return mProgress;
    }

    public int getResult() {
        return mResult;
    }

    public void setDevId(String devId) {
        mDevId = devId;
    }

    public void setErrNo(int errNo) {
        mErrNo = errNo;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setResult(int result) {
        mResult = result;
    }
}
