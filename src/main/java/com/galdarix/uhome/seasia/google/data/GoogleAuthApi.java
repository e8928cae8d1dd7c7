/*
 * Retrofit endpoint that posts an AuthCodeRequest body and emits the server's AuthCodeResponse;
 * GoogleAuthRepository picks one of the two base URLs by server environment.
 */
package com.galdarix.uhome.seasia.google.data;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @description: 授权码请求
 */
public interface GoogleAuthApi {

    String BASE_URL = "https://sea-api.example";
    String BASE_URL_YANSHOU = "https://sea-api-test.example";

    /**
     * 获取授权码
     */
    @POST("/uplussea/accounts/v2/thirdPart/getcode")
    Observable<AuthCodeResponse> getAccountCode(@Body AuthCodeRequest request);

}
