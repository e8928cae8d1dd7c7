/*
 * Declares a Retrofit POST that puts env into the path, sends the product-number body and returns
 * an RxJava Observable.
 */
package com.galdarix.uhome.uplus.resource.source.haigeek;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 设备自定制资源接口；env 为 debug 或 release.
 */
public interface UpHaiGeekResApi {

    @POST("custominfo/{env}/device")
    Observable<UpHaiGeekResRespBody> getDeviceCustomInfo(@Path("env") String env, @Body UpHaiGeekDevReqBody body);
}
