/*
 * Declares the scan module's one remote call, a POST of a device model request whose parsed
 * response arrives as an RxJava Observable.
 */
package com.galdarix.uhome.uplus.upscan.data;

import com.galdarix.uhome.uplus.upscan.data.domain.FetchDeviceModelInfoRequest;
import com.galdarix.uhome.uplus.upscan.data.domain.FetchDeviceModelInfoResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

// Retrofit 将接口转换为HTTP 请求
public interface ScanApi {
    /**
     * Default host, used unless the repository finds the acceptance environment.
     */
    String BASE_URL        = "https://service.example";
    String BASE_URL_YANSHOU            = "https://service-test.example"; // 验收环境

    @POST("/uplussea/devices/v1/scan/code/model/info/query")
    Observable<FetchDeviceModelInfoResponse> fetchDeviceModelInfo(@Body FetchDeviceModelInfoRequest request);

}
