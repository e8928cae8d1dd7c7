/*
 * Serves model info lookups through one lazily built ScanApi client kept by a static singleton.
 * The client's host is chosen from the server environment on first use and then cached for all
 * later calls.
 */
package com.galdarix.uhome.uplus.upscan.data;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.upscan.data.domain.FetchDeviceModelInfoRequest;
import com.galdarix.uhome.uplus.upscan.data.domain.FetchDeviceModelInfoResponse;

import io.reactivex.Observable;

public class ScanRepository implements ScanDataSource {

    private ScanApi authApi;
    private static ScanRepository instance;

    public static ScanRepository getInstance() {
        if (instance == null) {
            instance = new ScanRepository();
        }
        return instance;
    }

    private ScanRepository() {}

    /**
     * Synchronized so that concurrent first calls build a single client; the environment is read
     * only at that point, so the first chosen host stays.
     */
    private synchronized ScanApi getScanApi() {
        if (authApi == null) {
            String url = ScanApi.BASE_URL;
            ServerEnv serverEnv = AppUtils.getServerEnv();
            if (ServerEnv.EV_YS.equals(serverEnv)) {
                url = ScanApi.BASE_URL_YANSHOU;
            }
            authApi = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class, url, ScanApi.class);
        }
        return authApi;
    }

    @Override
    public Observable<FetchDeviceModelInfoResponse> fetchDeviceModelInfo(String deviceModel) {
        // Wraps the model string in a request body; with Retrofit's RxJava adapter the request is
        // sent only when the Observable is subscribed.
        return getScanApi().fetchDeviceModelInfo(new FetchDeviceModelInfoRequest(deviceModel));
    }

}
