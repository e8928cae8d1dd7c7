/*
 * Lists three update stages (connecting, configuring, updating), each with a fixed Chinese label
 * that getStateDescription returns.
 */
package com.galdarix.uhome.control.local.api;

public enum UpdateProgress {

    UPDATE_PROGRESS_CONNECTING("连接中"), UPDATE_PROGRESS_CONFIGING("配置中"), UPDATE_PROGRESS_UPDATING("更新中");


    UpdateProgress(String description) {
        this.description = description;
    }

    public String description;

    /**
     * 获取描述
     *
     * @return 更新进度描述
     */
    public String getStateDescription() {
        return description;
    }


}
