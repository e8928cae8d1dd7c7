/*
 * Declares Retrofit endpoints for device operations; each returns an RxJava Observable that emits
 * the decoded response body. The paths are relative and resolve against whichever base URL the
 * Retrofit instance is built with. The GET calls send familyId and the other values as query
 * parameters, and the device-list call also sends grayMode as a request header. The POST calls
 * serialize their request object as the body.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.device;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * PackageName com.galdarix.uhome.uplus.foundation.source.remote.device
 */

public interface DeviceApi {

    /**
     * One of two base URLs; its trailing slash lets the relative endpoint paths attach directly
     * after it.
     */
    String BASE_URL_SC = "https://app.example/";
    /**
     * Alternative base URL; a Retrofit instance built with it sends the same endpoint paths to
     * this other host.
     */
    String BASE_URL_YS = "https://app-acceptance.example/";


    /**
     * 查询设备列表
     */
    @GET("api-gw/wisdomdevice/device/v10/pro/family/devices")
    Observable<GetDeviceListRespBody> getDeviceList(
            @Header("grayMode") boolean grayMode,
            @Query("familyId") String familyId);

    /**
     * 获取组网设备列表
     */
    @GET("emuplus/device/v1/family/group/devices")
    Observable<GetDeviceListRespBody> getGroupDeviceList(@Query("familyId") String familyId,
                                                         @Query("filterFlag") String filterFlag);

    /**
     * 修改设备名称以及图标、添加存量设备
     */
    @POST("emuplus/device/v4/update")
    Observable<ModifyDeviceInfoRespBody> modifyDeviceInfo(@Body ModifyDeviceInfoReqBody reqBody);

    /**
     * 修改名称
     */
    @POST("api-gw/wisdomdevice/device/v4/modify/name")
    Observable<ModifyDeviceInfoRespBody> updateAndCheckDeviceName(
            @Body UpdateAndCheckDeviceNameReqBody reqBody);

    /**
     * 修改名称
     */
    @POST("api-gw/wisdomdevice/device/v3/modify/name")
    Observable<ModifyDeviceInfoRespBody> updateDeviceName(
            @Body ModifyDeviceNameReqBody reqBody);

}
