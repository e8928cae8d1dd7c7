/*
 * Declares Retrofit POST endpoints for the former, normal, device resource and device config
 * lists, each paired with a test variant under v1/test. The former and normal queries send the
 * type-and-name body, and the device and config queries send the device body. Every call returns
 * an Observable of the same response type.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * OMS资源查询接口。路径接在 .../omsappapi/resource/ 之后；test 开头的接口返回灰度（测试）数据。
 */
public interface UpOmsResApi {

    @POST("v1/formerResList")
    Observable<UpOmsResRespBody> getFormerResList(@Body UpOmsResReqBody body);

    @POST("v1/test/formerResList")
    Observable<UpOmsResRespBody> getTestFormerResList(@Body UpOmsResReqBody body);

    @POST("v1/normalResList")
    Observable<UpOmsResRespBody> getNormalResList(@Body UpOmsResReqBody body);

    @POST("v1/test/normalResList")
    Observable<UpOmsResRespBody> getTestNormalResList(@Body UpOmsResReqBody body);

    @POST("v1/deviceResList")
    Observable<UpOmsResRespBody> getDeviceResList(@Body UpOmsDevReqBody body);

    @POST("v1/test/deviceResList")
    Observable<UpOmsResRespBody> getTestDeviceResList(@Body UpOmsDevReqBody body);

    @POST("v1/deviceCfgList")
    Observable<UpOmsResRespBody> getDeviceCfgList(@Body UpOmsDevReqBody body);

    @POST("v1/test/deviceCfgList")
    Observable<UpOmsResRespBody> getTestDeviceCfgList(@Body UpOmsDevReqBody body);
}
