/*
 * Callback whose result is an UpBaseResult with the given data type; StringCallback fixes that
 * type to String.
 */
package com.galdarix.uhome.upbase.callback;

/**
 * UpBaseResult 的回调。
 */
public interface UpBaseCallback<ExtraData> extends UpResultCallback<UpBaseResult<ExtraData>> {

    interface StringCallback extends UpBaseCallback<String> {
    }
}
