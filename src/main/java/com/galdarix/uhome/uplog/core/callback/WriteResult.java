/*
 * Generic write-result callback that receives a result and a size.
 */
package com.galdarix.uhome.uplog.core.callback;

/**
 * 写文件结果回调。
 */
public interface WriteResult<R, S> {
    void onResult(R result, S size);
}
