package com.galdarix.uhome.usdk.base.api;

/**
 * Receives the response of a business transfer request.
 */
public interface FunctionRsp<T> extends IRequestResp {
}
