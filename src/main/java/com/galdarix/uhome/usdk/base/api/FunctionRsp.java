/*
 * Adapts the generic onResp callback to a typed business-transfer response: a BusiTransferResp is
 * passed on as it is, and anything else, such as a timeout reply, is wrapped with its sn and
 * errNo.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.resp.BusiTransferResp;

/**
 * Receives the response of a business transfer request.
 */
public interface FunctionRsp<T> extends IRequestResp {

    void onFunctionResp(BusiTransferResp<T> resp);

    @Override
    default void onResp(BasicResp resp) {
        BusiTransferResp<T> result;
        if (resp instanceof BusiTransferResp) {
            result = (BusiTransferResp<T>) resp;
        } else {
            // A null response still yields an empty BusiTransferResp, so onFunctionResp never
            // receives null.
            result = new BusiTransferResp<>();
            if (resp != null) {
                result.setSn(resp.getSn());
                result.setErrNo(resp.getErrNo());
            }
        }
        onFunctionResp(result);
    }
}
