/*
 * Declares account and device-sharing calls of the cloud gateway as a Retrofit interface. Each
 * call is a POST that returns an RxJava Observable of a CommonDataResponse wrapping the typed
 * data. Credentials, the device ID, the content type and the grayMode flag travel as request
 * headers, and the rest travels as JSON bodies.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

import com.galdarix.uhome.upcloud.common.CommonDataResponse;
import com.galdarix.uhome.uplus.foundation.source.CancelDeviceSharingResult;
import com.galdarix.uhome.uplus.foundation.source.remote.family.AggregationSwitchReqBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ZjUserApi {

    String BASE_URL_SC = "https://api.example/";
    String BASE_URL_YS = "https://api-test.example/";

    String INVALID_REFRESH_TOKEN = "43005";

    @POST("api-gw/wisdomdevice/device/v4/aggregation/switch/operate")
    Observable<CommonDataResponse<String>> operateAggregationSwitch(
            @Header("grayMode") boolean grayMode,
            @Body AggregationSwitchReqBody req);

    /**
     * Retrofit omits a header whose argument is null, so a null uniqueDeviceId sends the request
     * without that header.
     */
    @POST("api-gw/oauthserver/account/v1/refreshToken")
    Observable<CommonDataResponse<ZjRefreshTokenRespBody>> refreshToken(
            @Header("uniqueDeviceId") String uniqueDeviceId,
            @Body ZjRefreshTokenReqBody req);

    /**
     * login and queryUserInfo use paths without the api-gw prefix, so they reach different gateway
     * paths on the same host.
     */
    @POST("oauthserver/account/v1/login")
    Observable<CommonDataResponse<ZjRefreshTokenRespBody>> login(@Body ZjLoginReqBody req);

    /**
     * Logout sends no body, and all tokens go in headers.
     */
    @POST("api-gw/oauthserver/account/v1/logout")
    Observable<CommonDataResponse<String>> logout(
            @Header("Content-Type") String contentType,
            @Header("accountToken") String accountToken,
            @Header("accessToken") String accessToken,
            @Header("uniqueDeviceId") String uniqueDeviceId);

    /**
     * Retrofit uses a Content-Type header argument as the body's media type, so the value must be
     * a parseable type.
     */
    @POST("scs/account/v1/getUserInfo")
    Observable<CommonDataResponse<UserData>> queryUserInfo(
            @Header("Content-Type") String contentType,
            @Body QueryUserInfoReqBody req);

    @POST("/api-gw/wisdomdevice/device/share/relation/cancel")
    Observable<CommonDataResponse<CancelDeviceSharingResult.Data>> cancelDeviceSharingRelation(
            @Header("grayMode") boolean grayMode,
            @Body CancelDeviceShareReqBody req);

    @POST("/api-gw/wisdomdevice/device/share/relation/confirm")
    Observable<CommonDataResponse<String>> confirmDeviceSharingRelation(
            @Header("grayMode") boolean grayMode,
            @Body ConfirmDeviceShareReqBody req);

}
