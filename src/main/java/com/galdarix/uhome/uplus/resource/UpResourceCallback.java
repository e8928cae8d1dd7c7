/*
 * Receives one UpResourceInfo result and, through UpResourcePrompter, prompts during the
 * operation.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * 单个资源操作（获取、安装、卸载）的结果回调。
 */
public interface UpResourceCallback extends UpResourcePrompter {

    void onResult(UpResourceResult<UpResourceInfo> result);
}
