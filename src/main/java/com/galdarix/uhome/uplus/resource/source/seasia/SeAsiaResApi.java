/*
 * Declares the overseas Retrofit POST endpoints for the normal, device resource and device config
 * lists, each paired with a test variant. It reuses the OMS bodies, sending the type-and-name body
 * for normal lists and the device body for device lists, but returns its own response type and has
 * no former-list call.
 */
package com.galdarix.uhome.uplus.resource.source.seasia;

import com.galdarix.uhome.uplus.resource.source.oms.UpOmsDevReqBody;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResReqBody;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 海外资源查询接口。路径接在 .../sea/resources/ 之后；test 开头的接口返回灰度（测试）数据。
 */
public interface SeAsiaResApi {

    @POST("normalResList")
    Observable<SeAsiaResRespBody> getNormalResList(@Body UpOmsResReqBody body);

    @POST("test/normalResList")
    Observable<SeAsiaResRespBody> getTestNormalResList(@Body UpOmsResReqBody body);

    @POST("deviceResList")
    Observable<SeAsiaResRespBody> getDeviceResList(@Body UpOmsDevReqBody body);

    @POST("test/deviceResList")
    Observable<SeAsiaResRespBody> getTestDeviceResList(@Body UpOmsDevReqBody body);

    @POST("deviceCfgList")
    Observable<SeAsiaResRespBody> getDeviceCfgList(@Body UpOmsDevReqBody body);

    @POST("test/deviceCfgList")
    Observable<SeAsiaResRespBody> getTestDeviceCfgList(@Body UpOmsDevReqBody body);
}
