/*
 * Retrofit interface that POSTs a JSON body to the page-trace upload path and emits the server's
 * common response.
 */
package com.galdarix.uhome.uplus.page.trace.seasiauploader;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 东南亚版页面打点上报接口。
 */
public interface SeAsiaPageTraceApi {

    @POST("/api-gw/pagetrace/v1/upload")
    Observable<CommonResponse> upload(@Body JsonObject body);
}
