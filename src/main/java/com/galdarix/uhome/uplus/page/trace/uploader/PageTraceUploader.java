package com.galdarix.uhome.uplus.page.trace.uploader;

import java.util.List;

/**
 * 上传页面打点数据的通道，由应用提供。
 */
public interface PageTraceUploader {

    /**
     * 上传一批打点记录（每条为一个 JSON 对象），在页面打点的工作线程上调用。
     *
     * @return 服务端接收成功时为 true
     */
    boolean upload(String clientId, String userId, List<String> records);
}
