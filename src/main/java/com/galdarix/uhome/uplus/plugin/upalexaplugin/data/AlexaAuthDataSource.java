/*
 * Contract for getting the auth code from an access token, delivered as an RxJava Observable.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.data;

import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain.AuthCodeResponse;

import io.reactivex.Observable;

public interface AlexaAuthDataSource {

    /**
     * 获取alexa auth code
     */
    Observable<AuthCodeResponse> getAuthCode(String accessToken);

}
