/*
 * Retrofit declaration of the single POST call that exchanges an AuthCodeRequest for an
 * AuthCodeResponse, plus the two base hosts the repository chooses between.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.data;

import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain.AuthCodeRequest;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain.AuthCodeResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AlexaAuthApi {

    /**
     * Used for every server env except EV_YS, which gets BASE_URL_YANSHOU.
     */
    String BASE_URL = "https://sea-api.example";
    String BASE_URL_YANSHOU = "https://sea-api-yanshou.example";

    /**
     * 获取alexa auth code
     */
    @POST("/uplussea/accounts/v2/thirdPart/getcode")
    Observable<AuthCodeResponse> getAuthCode(@Body AuthCodeRequest authCodeRequest);

}
