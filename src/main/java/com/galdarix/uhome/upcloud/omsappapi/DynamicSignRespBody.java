/*
 * Maps the reply as data.rasputin.saltValue and data.rasputin.algorithm on top of CommonResponse's
 * retCode and retInfo; any level is null when the reply lacks it.
 */
package com.galdarix.uhome.upcloud.omsappapi;

import com.galdarix.uhome.upcloud.common.CommonResponse;

/**
 * Reply of {@link OmsAppApi#getRasputinInfo}: the salt and the algorithm code ("0" none, "1" MD5,
 * "2" SHA-256).
 */
public class DynamicSignRespBody extends CommonResponse {
    private DynamicSignData data;

    public DynamicSignData getData() {
        return data;
    }

    public static class DynamicSignData {
        private Rasputin rasputin;

        public Rasputin getRasputin() {
            return rasputin;
        }
    }

    public static class Rasputin {
        private String saltValue;
        private String algorithm;

        public String getSaltValue() {
            return saltValue;
        }

        public String getAlgorithm() {
            return algorithm;
        }
    }

    /**
     * Only retCode and retInfo are printed, so the salt does not appear in this text.
     */
    @Override
    public String toString() {
        return "DynamicSignRespBody{retCode='" + getRetCode() + "', retInfo='" + getRetInfo() + "'}";
    }
}
