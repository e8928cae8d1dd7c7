/*
 * Shared timing constants for the refresh rebound animation and for the delays used by pull
 * refresh and load-more.
 */
package com.galdarix.uhome.uplus.bind.widget;

public class UplusRefreshUtils {

    /**
     * 反弹动画时长
     */
    public static final int REBOUND_DURATION = 150;
    /**
     * 延时加载
     */
    public static final int PULL_REFRESH_DELAY_DURATION = 500;
    /**
     * 加载更多延时
     */
    public static final int UPLOAD_MORE_DELAY_DURATION = 500;
}
