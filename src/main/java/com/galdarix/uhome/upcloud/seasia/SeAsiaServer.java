/*
 * Configures the Sea Asia server with one base URL and an ordered initer list. The list starts
 * with the header initer and then the sign initer, followed by the shared caching, logging,
 * converter, RxJava2 adapter, eager validation and timeout initers. When the UpCloud singleton
 * reports that the host interceptor is enabled, a HostIniter is placed at the head of the list.
 */
package com.galdarix.uhome.upcloud.seasia;

import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.Initer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.common.CacheIniter;
import com.galdarix.uhome.upcloud.common.GsonConverterIniter;
import com.galdarix.uhome.upcloud.common.HostIniter;
import com.galdarix.uhome.upcloud.common.LoggingIniter;
import com.galdarix.uhome.upcloud.common.RxJava2CallAdapterIniter;
import com.galdarix.uhome.upcloud.common.ScalarsConverterIniter;
import com.galdarix.uhome.upcloud.common.TimeoutIniter;
import com.galdarix.uhome.upcloud.common.ValidateEagerlyIniter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sea Asia 的apiServer调用
 */
public class SeAsiaServer extends ApiServer {

    @Override
    public List<String> getBaseUrlList() {
        return Collections.singletonList(BASE_URL);
    }

    @Override
    public List<Initer> getIniterList() {
        List<Initer> initerList = Arrays.asList(
                new AppServerHeadersIniter(),
                new AppServerSignIniter(),
                new CacheIniter(),
                new LoggingIniter(),
                new ScalarsConverterIniter(),
                new GsonConverterIniter(),
                new RxJava2CallAdapterIniter(),
                new ValidateEagerlyIniter(),
                new TimeoutIniter()
        );
        UpCloud upCloud = UpCloud.getInstance();
        if (upCloud.isHostInterceptorEnabled()) {
            // Arrays.asList is fixed-size and rejects add, so the list is copied into an ArrayList
            // before HostIniter is inserted at index 0.
            List<Initer> addHostInterceptorInitializeList = new ArrayList<>(initerList);
            addHostInterceptorInitializeList.add(0, new HostIniter());
            return addHostInterceptorInitializeList;
        }
        return initerList;
    }

    private static final String BASE_URL = "https://sea-api.example";
}
