package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * 安装进度监听。
 */
public interface UpResourceListener {

    /**
     * @param info     资源信息。
     * @param procName 当前进度所属的阶段（或任务）。
     * @param progress 进度，0～100。
     */
    void onProgressChanged(UpResourceInfo info, String procName, int progress);
}
