package com.galdarix.uhome.upcloud.common;

import android.content.Context;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloudLog;
import com.galdarix.uhome.upcloud.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request with the server's current access token, and keeps a token that the server
 * renews in the "accessToken" response header: in the shared default config when
 * isUpdateDefaultTokenConfig is set, else in this server's config.
 */
public class TokenVerifier implements Interceptor {
    private static final String KEY_ACCESS_TOKEN = "accessToken";

    private final ApiServer apiServer;
    private final boolean isUpdateDefaultTokenConfig;

    public TokenVerifier(ApiServer apiServer, boolean isUpdateDefaultTokenConfig, Context context) {
        this.apiServer = apiServer;
        this.isUpdateDefaultTokenConfig = isUpdateDefaultTokenConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = apiServer.getConfig(KEY_ACCESS_TOKEN);
        if (request.header(KEY_ACCESS_TOKEN) != null && !Utils.isBlank(token)
                && !token.equals(request.header(KEY_ACCESS_TOKEN))) {
            request = request.newBuilder().header(KEY_ACCESS_TOKEN, token).build();
        }
        Response response = chain.proceed(request);
        String renewedToken = response.header(KEY_ACCESS_TOKEN);
        if (!Utils.isBlank(renewedToken) && !renewedToken.equals(token)) {
            UpCloudLog.logger().info("TokenVerifier: access token renewed by {}", request.url().host());
            if (isUpdateDefaultTokenConfig) {
                ApiServer.setDefaultConfig(KEY_ACCESS_TOKEN, renewedToken);
            } else {
                apiServer.setConfig(KEY_ACCESS_TOKEN, renewedToken);
            }
        }
        return response;
    }
}
