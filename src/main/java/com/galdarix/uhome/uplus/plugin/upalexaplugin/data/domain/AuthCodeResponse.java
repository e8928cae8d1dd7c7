/*
 * Response body of the auth code call: the inherited retCode and retInfo, plus an AlexaAuth
 * payload in data.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain;

import com.galdarix.uhome.upcloud.common.CommonResponse;

public class AuthCodeResponse extends CommonResponse {

    private AlexaAuth data;

    public AlexaAuth getData() {
        return data;
    }

    public void setData(AlexaAuth data) {
        this.data = data;
    }

    /**
     * Prints data together with the inherited retCode and retInfo for logging.
     */
    @Override
    public String toString() {
        return "AuthCodeResponse{" +
                "data=" + data +
                ", retCode='" + retCode + '\'' +
                ", retInfo='" + retInfo + '\'' +
                '}';
    }
}
