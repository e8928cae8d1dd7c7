/*
 * Builds open-platform requests. build stamps a fresh millisecond timestamp and signs the app id,
 * key, timestamp, body and url path. It writes these into the appid, timestamp and sign headers,
 * replacing any caller values.
 */
package com.galdarix.library.sumhttp.request;

import android.net.Uri;

import com.galdarix.library.sumhttp.utils.SignUtil;

class OpenPlatformRequestFactory extends AbstractFactory {

    /**
     * Private, so instances come only from Builder.build.
     */
    private OpenPlatformRequestFactory(Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractBuilder<Builder, OpenPlatformRequestFactory> {

        /**
         * fill the open platform sign headers and create the factory
         *
         * @return OpenPlatformRequestFactory
         */
        @Override
        public OpenPlatformRequestFactory build() {
            Uri uri = Uri.parse(url);

            String timestamp = String.valueOf(System.currentTimeMillis());
            String sign = SignUtil.getOpenPlatformSign(appId, appKey, timestamp, body, uri.getPath());
            headMap.put("appid", appId);
            headMap.put("timestamp", timestamp);
            headMap.put("sign", sign);
            headMap.put("Content-Type", "application/json;charset=UTF-8");

            return new OpenPlatformRequestFactory(this);
        }
    }
}
