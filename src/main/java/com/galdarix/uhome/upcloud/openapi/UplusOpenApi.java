/*
 * Describes the open-API server to the framework: a single base URL and the ordered list of
 * initers used to build its client. OpenApiIniter comes first and adds the headers and MD5
 * signing. It is followed by the shared caching, logging, token verification, scalar and Gson
 * converter, RxJava2 call adapter, eager validation and timeout initers.
 */
package com.galdarix.uhome.upcloud.openapi;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.TokenVerifierIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.List;

/**
 * 云平台服务之开放服务
 */
public class UplusOpenApi extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        // Arrays.asList returns a fixed-size one-element list; BASE_URL is simply PRO_BASE_URL.
        return Arrays.asList(BASE_URL);
    }

    @Override
    public List<Initer> getIniterList() {
        return Arrays.asList(
                new OpenApiIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter());
    }

    private static final String PRO_BASE_URL = "https://openapi.example:7343";
    private static final String BASE_URL = PRO_BASE_URL;
}
