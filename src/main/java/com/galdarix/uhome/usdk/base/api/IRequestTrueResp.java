package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * For requests the native core answers twice: {@link #onResp} gets the first answer (or the
 * timeout), {@link #onTrueResp} the final result that follows under the same sn.
 */
public interface IRequestTrueResp extends IRequestResp {
    void onTrueResp(BasicResp resp);
}
