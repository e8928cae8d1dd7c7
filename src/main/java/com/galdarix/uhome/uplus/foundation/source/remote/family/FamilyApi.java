/*
 * Declares a Retrofit interface in which each method issues a POST with its argument as the
 * request body and returns an RxJava Observable of the typed response. The two constants are base
 * addresses; which one applies depends on how the Retrofit instance is built.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so they resolve under the base address's path.
 */
public interface FamilyApi {

    String BASE_URL_SC = "https://api.example/";//生产环境地址
    String BASE_URL_YS = "https://api-staging.example/";//仿真环境地址

    /**
     * @deprecated 转移设备至家庭
     */
    @Deprecated
    @POST("emuplus/device/v3/family/transfer")
    Observable<FamilyDeviceHandlingRespBody> moveDeviceToFamily(@Body ChangeDeviceFamilyReqBody changeDeviceFamilyReqBody);

    /**
     * 转移设备新建家庭及分享账户
     */
    @POST("emuplus/family/v3.0/createAndShareDevice")
    Observable<CreateFamilyAndShareDeviceRespBody> createFamilyAndShareDevice(@Body CreateFamilyAndShareDeviceReqBody createFamilyAndShareDeviceReqBody);

    /**
     * 转移设备至房间
     */
    @POST("emuplus/device/v3/family/moveplace")
    Observable<FamilyDeviceHandlingRespBody> moveDeviceToRoom(@Body ChangeDeviceRoomReqBody changeDeviceRoomReqBody);

    /**
     * 移除设备
     */
    @POST("emuplus/device/v3/family/moveout")
    Observable<FamilyDeviceHandlingRespBody> removeDeviceFromFamily(@Body RemoveDeviceFromFamilyReqBody removeDeviceFromFamilyReqBody);
}
