package com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain;

/**
 * The data of the auth-code reply: the code handed back to Alexa.
 */
public class AlexaAuth {

    private String authCode;

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "AlexaAuth{authCode='" + authCode + "'}";
    }
}
