package com.galdarix.uhome.seasia.google.data;

import com.galdarix.uhome.seasia.google.domain.model.GoogleAuth;

import io.reactivex.Observable;

/**
 * @description: 授权码
 */
public interface GoogleAuthDataSource {

    /**
     * 获取授权码
     */
    Observable<GoogleAuth> getAccountCode(String clientId);

}
