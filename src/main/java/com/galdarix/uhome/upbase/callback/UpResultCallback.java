/*
 * Single-method callback that receives one result of the given UpResult subtype.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * 结果回调。
 */
public interface UpResultCallback<Result extends UpResult> {
    void onResult(Result result);
}
