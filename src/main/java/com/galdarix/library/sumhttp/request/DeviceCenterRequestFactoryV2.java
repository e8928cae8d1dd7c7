/*
 * Fills the device-center headers into a builder's header map and turns the builder into an
 * AbstractFactory whose execute sends the request. build reads the url, body, app id and key
 * already set, so setUrl and setBody must come before build.
 */
package com.galdarix.library.sumhttp.request;

import android.net.Uri;
import android.text.TextUtils;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.utils.SignUtil;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

public class DeviceCenterRequestFactoryV2 extends AbstractFactory {

    DeviceCenterRequestFactoryV2(Builder builder) {
        super(builder);
    }

    public static class Builder extends AbstractBuilder<Builder, DeviceCenterRequestFactoryV2> {

        private String apiVersion;
        private String clientId;

        public Builder() {
            super();
            // Defaults to the runtime's client id; setClientId replaces it.
            clientId = SDKRuntime.getInstance().getAppClientId();
        }

        /**
         * set clientId
         *
         * @param clientId clientId
         * @return Builder
         */
        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * set apiVersion
         *
         * @param apiVersion apiVersion
         * @return Builder
         */
        public Builder setApiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * fill the device center headers and create the factory
         *
         * @return DeviceCenterRequestFactoryV2
         */
        @Override
        public DeviceCenterRequestFactoryV2 build() {
            Uri uri = Uri.parse(url);

            // A caller-set timestamp header is kept and used for sequenceId and the sign, so a
            // caller-set sign stays consistent; otherwise the current millisecond time is used.
            final String timestamp = headMap.containsKey("timestamp") ? headMap.get("timestamp") : String.valueOf(System.currentTimeMillis());
            final SDKRuntime runtime = SDKRuntime.getInstance();
            // A blank appId leaves any caller-set appId header as it was.
            if (StringUtil.isNotBlank(appId))
                headMap.put("appId", appId);
            headMap.put("appVersion", runtime.getAppVersion());
            headMap.put("apiVersion", TextUtils.isEmpty(apiVersion) ? "v1" : apiVersion);

            // clientId and accessToken always overwrite caller headers of the same name; the token
            // always comes from the runtime.
            headMap.put("clientId", clientId);
            headMap.put("sequenceId", timestamp + "000010");
            headMap.put("accessToken", runtime.getToken());

            // A caller-supplied sign is kept; otherwise one is computed over the body and the url
            // path.
            if (!headMap.containsKey("sign")) {
                String sign = SignUtil.getDeviceCenterSign(appId, appKey, timestamp, body, uri.getPath());
                headMap.put("sign", sign);
            }
            headMap.put("timestamp", timestamp);
            headMap.put("language", "zh-cn");
            headMap.put("timezone", "8");
            headMap.put("Content-Type", "application/json;charset=UTF-8");
            return new DeviceCenterRequestFactoryV2(this);
        }
    }
}
