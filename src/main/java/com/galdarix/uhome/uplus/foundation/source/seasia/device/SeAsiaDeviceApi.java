/*
 * Retrofit interface with two calls, both tagged with a privacyCountryCode query parameter. A GET
 * returns the device list, and a POST sends a rename body and gets back a common response.
 */
package com.galdarix.uhome.uplus.foundation.source.seasia.device;

import com.galdarix.uhome.upcloud.common.CommonResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user's devices on the South-East Asia servers.
 */
public interface SeAsiaDeviceApi {
    /**
     * The result is an Observable, so no request goes out until something subscribes to it.
     */
    @GET("devices/v1/device/list")
    Observable<SeAsiaGetDeviceListRespBody> getDeviceList(@Query("privacyCountryCode") String privacyCountryCode);

    @POST("devices/v1/device/name/update")
    Observable<CommonResponse> updateDeviceName(@Query("privacyCountryCode") String privacyCountryCode,
                                                @Body SeAsiaModifyDeviceInfoReqBody req);
}
