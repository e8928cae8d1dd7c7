/*
 * Lazily created singleton that implements the data source by wrapping the access token in an
 * AuthCodeRequest and sending it through a Retrofit API. The API's host depends on the server
 * environment, and the API is built on first use and reused after that.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.data;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain.AuthCodeRequest;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.data.domain.AuthCodeResponse;

import io.reactivex.Observable;

/**
 * alexa授权数据仓库
 */
public class AlexaAuthRepository  implements AlexaAuthDataSource {

    private static AlexaAuthRepository INSTANCE;

    private AlexaAuthApi mAuthApi;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static AlexaAuthRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE =  new AlexaAuthRepository();
        }
        return INSTANCE;
    }

    private AlexaAuthRepository(){

    }

    /**
     * 多环境下创建不同的授权host
     */
    private synchronized AlexaAuthApi getAuthApi() {
        // Built once, so the environment read on the first call fixes the host for the rest of
        // this repository's lifetime.
        if (mAuthApi == null) {
            ServerEnv serverEnv = AppUtils.getServerEnv();
            // EV_YS selects BASE_URL_YANSHOU; any other env, including null, falls to BASE_URL.
            if (ServerEnv.EV_YS.equals(serverEnv)) {
                mAuthApi = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class,
                        AlexaAuthApi.BASE_URL_YANSHOU,AlexaAuthApi.class);
            } else {
                mAuthApi = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class,
                        AlexaAuthApi.BASE_URL, AlexaAuthApi.class);
            }
        }
        return mAuthApi;
    }


    /**
     * 获取alexa auth code
     */
    @Override
    public Observable<AuthCodeResponse> getAuthCode(String accessToken) {
        return getAuthApi().getAuthCode(new AuthCodeRequest(accessToken));
    }
}
