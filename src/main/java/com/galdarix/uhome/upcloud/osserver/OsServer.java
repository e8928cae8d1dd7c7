/*
 * Describes the uOS server to the framework: one base URL and the ordered initers for its client.
 * OsIniter comes first and adds the common headers and the SHA-256 sign header. The shared
 * caching, logging, token verification, converter, call adapter, eager validation and timeout
 * initers follow in the same order the open-API server uses.
 */
package com.galdarix.uhome.upcloud.osserver;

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
import java.util.Collections;
import java.util.List;

/**
 * uOS请求服务
 */
public class OsServer extends ApiServer {
    private static final String BASE_URL = "https://os-server.example";

    @Override
    public List<String> getBaseUrlList() {
        // Collections.singletonList returns an immutable one-entry list.
        return Collections.singletonList(BASE_URL);
    }

    @Override
    public List<Initer> getIniterList() {
        return Arrays.asList(
                new OsIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter());
    }

}
