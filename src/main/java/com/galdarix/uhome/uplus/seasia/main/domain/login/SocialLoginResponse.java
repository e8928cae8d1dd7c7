/*
 * Typed response for a social login call, adding a SocialLoginResult payload to what
 * CommonResponse carries.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.login;

import com.galdarix.uhome.upcloud.common.CommonResponse;

public class SocialLoginResponse extends CommonResponse {

    private SocialLoginResult data;

    public SocialLoginResult getData() {
        return data;
    }

    public void setData(SocialLoginResult data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only data, not anything inherited from CommonResponse.
        return "SocialLoginResponse{" +
                "data=" + data +
                '}';
    }
}
