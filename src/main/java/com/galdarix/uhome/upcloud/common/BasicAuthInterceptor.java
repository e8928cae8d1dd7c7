/*
 * Adds an HTTP Basic Authorization header to every request. Credentials are either fixed at
 * construction from a user name and password, or looked up from the ApiServer config on each
 * request using the given key names. In the second case, config changes take effect without
 * rebuilding the interceptor.
 */
package com.galdarix.uhome.upcloud.common;

import com.galdarix.uhome.upcloud.ApiServer;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicAuthInterceptor implements Interceptor {
    private String credentials;
    private ApiServer apiServer;
    private String userNameKey;
    private String passwordKey;

    public BasicAuthInterceptor(ApiServer apiServer, String userName, String password) {
        this(apiServer, userName, password, null, null);
    }


    public BasicAuthInterceptor(ApiServer apiServer,
                                String userName, String password,
                                String userNameKey, String passwordKey) {
        this.apiServer = apiServer;
        // A literal user name and password win when keys are also given. If neither pair is
        // complete, construction fails with IllegalArgumentException.
        if (userName != null && password != null) {
            this.credentials = Credentials.basic(userName, password);
        } else if (userNameKey != null && passwordKey != null) {
            this.userNameKey = userNameKey;
            this.passwordKey = passwordKey;
        } else {
            throw new IllegalArgumentException(String.format(
                    "ERROR! Invalid userName or password or their keys ! " +
                            "userName = %s, password = %s, userNameKey = %s, passwordKey = %s",
                    userName, password, userNameKey, passwordKey));
        }
    }

    /**
     * Fixed credentials are encoded once, while key-based ones are read and encoded again on every
     * call.
     */
    private String genCredentials() {
        return credentials != null ? credentials :
                Credentials.basic(apiServer.getConfig(userNameKey), apiServer.getConfig(passwordKey));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing Authorization value rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("Authorization", genCredentials())
                .build();
        return chain.proceed(request);
    }
}
