package com.galdarix.uhome.seasia.google.data;

/**
 * @description: 授权码请求参数, the client id of the linking app
 */
public class AuthCodeRequest {

    private String clientId;

    public AuthCodeRequest(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
