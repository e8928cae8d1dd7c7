/*
 * Domain value holding the authorization code returned by the repository; the field stays null
 * until set.
 */
package com.galdarix.uhome.seasia.google.domain.model;

/**
 * @description: GoogleAuth 
 */
public class GoogleAuth {

    private String googleAuthCode;

    public String getGoogleAuthCode() {
        return googleAuthCode;
    }

    public void setGoogleAuthCode(String googleAuthCode) {
        this.googleAuthCode = googleAuthCode;
    }

}
