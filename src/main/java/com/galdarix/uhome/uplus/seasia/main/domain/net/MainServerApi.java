/*
 * Retrofit interface with relative paths: the base URL constants choose between the production and
 * acceptance environments. Both calls return RxJava Observables that emit the decoded response.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.net;

import com.galdarix.uhome.uplus.seasia.main.domain.check.VersionResponse;
import com.galdarix.uhome.uplus.seasia.main.domain.privacy.PrivacyVersionInfoResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MainServerApi {

    String BASE_URL = "https://api.example/uplussea/"; // SEA正式环境地址
    String BASE_URL_YANSHOU = "https://api-yanshou.example/uplussea/"; // SEA验收环境地址

    /**
     * 跟进 URL 地址（baseURL）检查是否有新版本 APP
     */
    @GET("commons/v1/version/detail")
    Observable<VersionResponse> checkVersion();

    /**
     * SEA获取最新的隐私协议、用户协议版本号和内容
     */
    @POST("commons/v1/agreement/version/info")
    Observable<PrivacyVersionInfoResponse> getPrivacyVersionInfo();
}
