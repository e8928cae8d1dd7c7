/*
 * Describes the web servers to ApiServer: four base URLs and an ordered initer list that, unlike
 * the message server's, adds a cache, a TokenVerifier and the common headers and sign
 * interceptors.
 */
package com.galdarix.uhome.upcloud.uws;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.TokenVerifierIniter;
import com.galdarix.uhome.upcloud.common.UpCommonHeadersIniter;
import com.galdarix.uhome.upcloud.common.UpCommonSignIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.List;

/**
 * The web servers (user centre, families, resources): common headers and the common
 * SHA-256 sign.
 */
public class UplusWebServer extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        // Each base URL ends in '/', the form Retrofit expects for a base URL.
        return Arrays.asList(
                "https://zj.example/",
                "https://zj-yanshou.example/",
                "https://cloud.example/",
                "https://cloud-test.example/"
        );
    }

    @Override
    public List<Initer> getIniterList() {
        // OkHttp runs application interceptors in the order added, so the headers interceptor
        // handles each request before the sign interceptor; scalars again precedes Gson so String
        // results skip Gson. Each call builds new initers.
        return Arrays.asList(
                new UpCommonHeadersIniter(),
                new UpCommonSignIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }
}
