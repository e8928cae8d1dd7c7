/*
 * Adds the common app-server headers to each request but does not sign it; a separate interceptor
 * adds the sign header. Values come from the server's config, from the stored current language,
 * and from the multi-data-center provider on the UpCloud singleton. The language, zone and
 * identify values fall back to an empty string when absent. A per-instance counter, guarded by the
 * synchronized nextSequenceId, is the only shared mutable state.
 */
package com.galdarix.uhome.upcloud.seasia;

import android.util.Pair;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.helper.MultiDataCenterProvider;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.val;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AppServerHeadersInterceptor implements Interceptor {

    private ApiServer apiServer;

    public AppServerHeadersInterceptor(ApiServer apiServer) {
        this.apiServer = apiServer;
    }

    /*
     * 补齐公共请求头（已存在的不覆盖）：
     * Content-Type、appId、appVersion（去掉"_"之后的后缀）、clientId、accessToken、
     * sequenceId（时间戳+6位序号）、accountToken、serviceModel、
     * zoneInfo（多区用户的区信息）、langCode（当前语言）、identify、timestamp
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = addCommonHeaders(request);
        return chain.proceed(request);
    }


    private Request addCommonHeaders(Request request) {
        val builder = request.newBuilder();
        val setUnionHeader = request.headers().names();
        // A single timestamp per request keeps the timestamp header and the sequenceId prefix
        // consistent.
        val timestamp = Long.toString(System.currentTimeMillis());

        // Only headers the request lacks are added, and only their Callables run, so a provider
        // lookup or counter increment happens just for missing headers. The accountToken header
        // takes the config key userCenterUserAccessToken.
        Observable.<Pair<String, Callable<String>>>fromArray(
                createHeaderPair("Content-Type", () -> apiServer.getConfig("contentType")),
                createHeaderPair("appId", () -> apiServer.getConfig("appId")),
                createHeaderPair("appVersion", () -> stripSuffix(apiServer.getConfig("appVersion"))),
                createHeaderPair("clientId", () -> apiServer.getConfig("uuid")),
                createHeaderPair("accessToken", () -> apiServer.getConfig("accessToken")),
                createHeaderPair("sequenceId", () -> nextSequenceId(timestamp)),
                createHeaderPair("accountToken", () -> apiServer.getConfig("userCenterUserAccessToken")),
                createHeaderPair("serviceModel", () -> apiServer.getConfig("serviceModel")),
                createHeaderPair("zoneInfo", () -> currentZoneInfo()),
                createHeaderPair("langCode", () -> currentLanguage()),
                createHeaderPair("identify", () -> currentIdentify()),
                createHeaderPair("timestamp", () -> timestamp)
        ).filter(pair -> !setUnionHeader.contains(pair.first))
                .forEach(pair -> builder.addHeader(pair.first, pair.second.call()));
        return builder.build();
    }

    private Pair<String, java.util.concurrent.Callable<String>> createHeaderPair(String name, java.util.concurrent.Callable<String> value) {
        return Pair.create(name, value);
    }

    private String currentLanguage() {
        // Reads the stored value for app_current_lan_key, passing an empty string as the default.
        return UpStorageInjection.INSTANCE.getStorage().getStringValue("app_current_lan_key", "");
    }

    private String currentIdentify() {
        // Returns an empty string when no provider is registered or when the provider reports no
        // identify.
        MultiDataCenterProvider multiDataCenterProvider = UpCloud.getInstance().getMultiDataCenterProvider();
        if (multiDataCenterProvider == null) {
            return "";
        }
        String identify = multiDataCenterProvider.getIdentify();
        return identify == null ? "" : identify;
    }

    private String currentZoneInfo() {
        // Same fallback as currentIdentify: an empty string when the provider or its zone info is
        // null.
        MultiDataCenterProvider multiDataCenterProvider = UpCloud.getInstance().getMultiDataCenterProvider();
        if (multiDataCenterProvider == null) {
            return "";
        }
        String zoneInfo = multiDataCenterProvider.getZoneInfo();
        return zoneInfo == null ? "" : zoneInfo;
    }

    /**
     * Cuts the version at the first underscore; for example, 6.2.0_beta becomes 6.2.0. A null or
     * empty value, or one that starts with an underscore, is returned unchanged.
     */
    private static String stripSuffix(String appVersion) {
        if (appVersion != null && appVersion.length() > 0) {
            int delimIndex = appVersion.indexOf('_');
            if (delimIndex > 0) {
                return appVersion.substring(0, delimIndex);
            }
        }
        return appVersion;
    }

    private int requestCounter = 0;
    /**
     * Increments before formatting, so the first id ends in 000001. For example, timestamp 1000
     * with counter 3 gives 1000000003.
     */
    private synchronized String nextSequenceId(String timestamp){
        incrementCounter();
        return String.format(Locale.US, "%s%06d", timestamp, requestCounter);
    }

    private void incrementCounter() {
        // Wraps to 0 after 999999 so the padded suffix stays six digits.
        if (++requestCounter > 999999) {
            requestCounter = 0;
        }
    }
}
