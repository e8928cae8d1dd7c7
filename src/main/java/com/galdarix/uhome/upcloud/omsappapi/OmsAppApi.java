package com.galdarix.uhome.upcloud.omsappapi;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * OMS app API: the salt and algorithm ("Rasputin") a dynamically signed request is signed with.
 */
public interface OmsAppApi {
    @POST("rasputin/v1/getRasputinInfo")
    Observable<DynamicSignRespBody> getRasputinInfo(@Body DynamicSignReqBody reqBody);
}
