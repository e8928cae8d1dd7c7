/*
 * Holds an authorization-code call result on top of CommonResponse, keeping the code in data, and
 * wraps a given code string into a new GoogleAuth.
 */
package com.galdarix.uhome.seasia.google.data;

import com.galdarix.uhome.seasia.google.domain.model.GoogleAuth;
import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * @description: 授权码请求结果, data holds the authorization code
 */
public class AuthCodeResponse extends CommonResponse {

    private String data;

    public String getData() {
        return data;
    }

    public GoogleAuth convertToGoogleAuth(String data) {
        GoogleAuth googleAuth = new GoogleAuth();
        googleAuth.setGoogleAuthCode(data);
        return googleAuth;
    }
}
