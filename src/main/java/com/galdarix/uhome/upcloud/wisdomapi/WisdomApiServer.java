/*
 * Provides ApiServer with this server's settings: a one-entry base URL list and a list of initers,
 * with new initer instances created on every call to getIniterList.
 */
package com.galdarix.uhome.upcloud.wisdomapi;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.UpCommonHeadersIniter;
import com.galdarix.uhome.upcloud.common.UpCommonSignIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.List;

public class WisdomApiServer extends ApiServer {

    private static final String[] SERVER_URL_ARRAY = {
            "https://cloud.example/wisdomapi",
    };

    @Override
    public List<String> getBaseUrlList() {
        // Arrays.asList returns a fixed-size view backed by the static array, so callers cannot
        // add or remove entries, and a set on the returned list would change the shared array for
        // every later call.
        return Arrays.asList(SERVER_URL_ARRAY);
    }

    @Override
    public List<Initer> getIniterList() {
        // The initers are listed in a fixed order, and fresh instances are made per call, so no
        // initer object is shared between two calls.
        return Arrays.asList(
                new UpCommonHeadersIniter(),
                new UpCommonSignIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }

}
