package app.bind;

import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * BLE配网过程中, 需要根据流程上下文来决定最终的错误码
 *
 */
public interface BindErrorFilter {
    /**
     * 根据流程上下文转换错误
     *
     * @param typeCode 原始错误
     * @return 转换后的错误
     */
    uSDKError filterError(uSDKError typeCode);

    /**
     * 释放配网流程占用的监听和资源
     */
    void release();
}
