/*
 * Adds a TokenVerifier interceptor built from the ApiServer, the Context and a flag, creating a
 * builder if none is passed.
 */
package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.OkHttpIniter;
import com.galdarix.uhome.upcloud.UpCloudLog;

import okhttp3.OkHttpClient;

public class TokenVerifierIniter implements OkHttpIniter {
    /**
     * Defaults to false with the no-argument constructor and is passed as-is to each TokenVerifier
     * this initer creates.
     */
    private boolean isUpdateDefaultTokenConfig = false;

    public TokenVerifierIniter() {
    }

    public TokenVerifierIniter(boolean isUpdateDefaultTokenConfig) {
        this.isUpdateDefaultTokenConfig = isUpdateDefaultTokenConfig;
    }

    @Override
    public OkHttpClient.Builder initialize(OkHttpClient.Builder builder, ApiServer apiServer, Context context) {
        UpCloudLog.logger().debug("TokenVerifierIniter.initialize() called with: " +
                "builder = [{}], apiServer = [{}], context = [{}]", builder, apiServer, context);
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        return builder.addInterceptor(new TokenVerifier(apiServer, isUpdateDefaultTokenConfig, context));
    }
}
