/*
 * Signs each outgoing request by adding a sign header. The header is a hash of the
 * whitespace-stripped body, the server's appId and appKey config and the request's timestamp
 * header. URLs containing oms also get the URL path prepended, and the hash switches from MD5 to
 * SHA-256.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.text.TextUtils;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AppServerSignInterceptor implements Interceptor {
    private ApiServer apiServer;
    public AppServerSignInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    private Request signRequest(Request request) throws IOException {
        String url = request.url().url().toString();

        boolean isTgStage = false;
        // Any URL containing the substring oms anywhere, including the host or query, takes the
        // SHA-256 branch.
        if (!TextUtils.isEmpty(url) && url.contains("oms")) {
            // keep only the path part of the url
            url = url.replaceAll("^(http://|https://)[^/]*", "");
            isTgStage = true;
        }

        String body = Utils.getRequestBodyAsString(request);
        //POST : 用body内容生成sign
        if (body != null) {
            // Spaces, tabs and line breaks are all removed, so the body {"a": 1} is hashed as
            // {"a":1}.
            body = body.replaceAll(" ", "")
                    .replaceAll("\t", "")
                    .replaceAll("\r", "")
                    .replaceAll("\n", "");
        } else {
            body = "";
        }

        // String concatenation turns a missing timestamp header, or a missing config value, into
        // the text null.
        String bodyAndKey = body + apiServer.getConfig("appId")
                + apiServer.getConfig("appKey") + request.header("timestamp");
        if (isTgStage) {
            bodyAndKey = url + bodyAndKey;
        }
        String sign = isTgStage ? Utils.sha256(bodyAndKey) : Utils.md5(bodyAndKey);

        return request.newBuilder().addHeader("sign", sign).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(signRequest(request));
    }
}
