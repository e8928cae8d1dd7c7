/*
 * Describes one ApiServer: its candidate base URLs, the initers that configure its HTTP client,
 * and default 15-second timeouts applied when the OkHttp builder is created.
 */
package com.galdarix.uhome.upcloud.appserver;

import android.content.Context;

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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UplusAppServer extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove base URLs from
        // it.
        return Arrays.asList(
                "https://cloud.example:7583",
                "https://cloud.example:9063",
                "https://zone.example",
                "https://cloud.example:443"
                );
    }

    @Override
    public List<Initer> getIniterList() {
        // The headers initer is listed before the sign initer. The signing interceptor reads the
        // timestamp header, so it needs to run after any interceptor that sets that header.
        return Arrays.asList(
                new AppServerHeadersIniter(),
                new AppServerSignIniter(),

                new CacheIniter(),
                new LoggingIniter(),
                new TokenVerifierIniter(true),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }

    @Override
    protected OkHttpClient.Builder onOkHttpBuilderCreated(OkHttpClient.Builder builder, Context context) {
        // TimeoutIniter in the list applies the same 15-second values by default and also sets a
        // call timeout.
        return builder.readTimeout(15, TimeUnit.SECONDS).connectTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS);
    }
}
