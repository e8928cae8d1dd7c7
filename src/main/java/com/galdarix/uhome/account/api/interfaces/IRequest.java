package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.ReqModel;

/**
 * Sends account requests: JSON posts, form posts, deletes, gets and picture downloads.
 */
public interface IRequest {

    void httpsPost(ReqModel reqModel, IAccountListener listener);

    void httpsPostBody(ReqModel reqModel, IAccountListener listener);

    void httpsDelete(ReqModel reqModel, IAccountListener listener);

    void httpsGet(ReqModel reqModel, IAccountListener listener);

    void sendRequestPic(ReqModel reqModel, IAccountListener listener);
}
