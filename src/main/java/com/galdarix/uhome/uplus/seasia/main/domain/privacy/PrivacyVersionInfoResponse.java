/*
 * Response body for the agreement info call; it adds a data payload to the fields of the common
 * response.
 */
package com.galdarix.uhome.uplus.seasia.main.domain.privacy;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * SEA获取隐私协议与用户协议
 */
public class PrivacyVersionInfoResponse extends CommonResponse {
    private PrivacyVersionInfoResult data;

    public PrivacyVersionInfoResult getData() {
        return data;
    }

    public void setData(PrivacyVersionInfoResult data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SocialLoginResponse{" +
                "data=" + data +
                '}';
    }
}
