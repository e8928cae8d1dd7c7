package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.RespCommonModel;

/**
 * Outcome of an account request: the reply data, a reply that reports a failure (its retCode and
 * retInfo), or a transport failure.
 */
public interface IAccountListener<T> {

    void onResponseSuccess(T data);

    void onResponseFailed(RespCommonModel result);

    void onHttpError(RespCommonModel result);
}
