package com.galdarix.uhome.uplus.sedeviceinitkit;

/**
 * USDK启动后关闭事件的回调（包括busiess所关注的事件）
 */
public interface IUSDKEventCallBack {

    /**
     * 业务层关注的USDK关闭事件回调
     */
    void onUSDKStop(boolean isStop);
}
