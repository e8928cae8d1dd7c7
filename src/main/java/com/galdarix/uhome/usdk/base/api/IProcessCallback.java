package com.galdarix.uhome.usdk.base.api;

/**
 * Callback of a long operation that reports its progress before the result.
 */
public interface IProcessCallback<P, R> extends ICallback<R> {
    void onProcess(P process);
}
