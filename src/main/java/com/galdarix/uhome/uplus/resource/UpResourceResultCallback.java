/*
 * Single-method callback that receives the result of an operation together with its payload type.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 通用结果回调。
 */
public interface UpResourceResultCallback<ExtraData> {

    void onResult(UpResourceResult<ExtraData> result);
}
