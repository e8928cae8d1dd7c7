package com.galdarix.uhome.upcloud.omsappapi;

/**
 * Asks for the Rasputin data of one sign key.
 */
public class DynamicSignReqBody {
    private final String signKey;

    public DynamicSignReqBody(String signKey) {
        this.signKey = signKey;
    }

    public String getSignKey() {
        return signKey;
    }
}
