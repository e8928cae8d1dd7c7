package com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain;

/**
 * The auth-code request: the client the code is for ("amazon").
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
