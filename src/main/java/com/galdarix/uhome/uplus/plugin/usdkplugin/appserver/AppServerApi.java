/*
 * Declares the three Retrofit POST endpoints that fetch app types and binding details for a
 * discovered device. All three take the same DeviceDiscoverInfoRequest as the body and return an
 * Observable of their response type.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver;

import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.request.DeviceDiscoverInfoRequest;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceDiscoverInfoResponse;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.GetProductionInfoResponse;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.OverseaDeviceDiscoverInfoResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppServerApi {

    /**
     * A leading slash makes Retrofit resolve this path from the host root, so any path in the base
     * URL is dropped rather than prefixed.
     */
    @POST("/api-gw/wisdomdevice/device/simple/v1/apptype/query")
    Observable<DeviceDiscoverInfoResponse> getDeviceDiscoverInfo(@Body DeviceDiscoverInfoRequest request);


    @POST("/api-gw/wisdomdevice/device/enhance/v1/apptype/query")
    Observable<GetProductionInfoResponse> getDiscoverDeviceBindInfo(@Body DeviceDiscoverInfoRequest request);

    /**
     * This path is relative, so Retrofit appends it to the base URL's path.
     */
    @POST("uplussea/devices/v2/apptype/query")
    Observable<OverseaDeviceDiscoverInfoResponse> getOverseaDiscoverDeviceBindInfo(@Body DeviceDiscoverInfoRequest request);

}
