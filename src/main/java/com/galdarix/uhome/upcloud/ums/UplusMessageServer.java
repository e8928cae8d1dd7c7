/*
 * Describes the message server to ApiServer: one base URL and an ordered initer list that signs
 * with the app-server headers and sign initers and has no cache or token step.
 */
package com.galdarix.uhome.upcloud.ums;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.appserver.AppServerHeadersIniter;
import com.galdarix.uhome.upcloud.appserver.AppServerSignIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The message (push) server.
 */
public class UplusMessageServer extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        // singletonList is immutable and holds exactly one entry.
        return Collections.singletonList("https://uws-sea.push.example");
    }

    @Override
    public List<Initer> getIniterList() {
        // ScalarsConverterIniter sits ahead of GsonConverterIniter; Retrofit asks converter
        // factories in the order added, so String bodies go to scalars before Gson is tried.
        return Arrays.asList(
                new AppServerHeadersIniter(),
                new AppServerSignIniter(),
                new LoggingIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
    }
}
