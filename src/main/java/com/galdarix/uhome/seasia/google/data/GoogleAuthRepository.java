/*
 * Fetches an authorization code for a client id from the server and turns it into a GoogleAuth. A
 * single process-wide instance builds the Retrofit API lazily once, choosing the base URL from the
 * app's server environment. Each request then maps the response either to a GoogleAuth or to an
 * error on the stream.
 */
package com.galdarix.uhome.seasia.google.data;

import android.content.Context;

import com.galdarix.uhome.seasia.google.domain.model.GoogleAuth;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.config.ServerEnv;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * @description: 授权码请求
 */
public class GoogleAuthRepository implements GoogleAuthDataSource {

    private static GoogleAuthRepository instance;
    private Context context;

    public static GoogleAuthRepository getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the calling
            // Activity.
            instance = new GoogleAuthRepository(context.getApplicationContext());
        }
        return instance;
    }

    private GoogleAuthRepository(Context context) {
        this.context = context;
    }

    private GoogleAuthApi authApi;

    /**
     * Built on first use and cached; later calls return the same instance even if the server
     * environment has since changed.
     */
    private synchronized GoogleAuthApi getAuthApi() {
        if (authApi == null) {
            ServerEnv serverEnv = AppUtils.getServerEnv();
            if (ServerEnv.EV_YS.equals(serverEnv)) {
                authApi = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class, GoogleAuthApi.BASE_URL_YANSHOU, GoogleAuthApi.class);
            } else {
                authApi = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class, GoogleAuthApi.BASE_URL, GoogleAuthApi.class);
            }
        }
        return authApi;
    }

    @Override
    public Observable<GoogleAuth> getAccountCode(String clientId) {
        return getAuthApi().getAccountCode(new AuthCodeRequest(clientId)).map(new Function<AuthCodeResponse, GoogleAuth>() {
            @Override
            public GoogleAuth apply(AuthCodeResponse authCodeResponse) throws Exception {
                // A response that is not successful becomes an error emitted downstream instead of
                // a value.
                if (!authCodeResponse.isSuccess()) {
                    throw new Exception("request Error");
                } else {
                    return authCodeResponse.convertToGoogleAuth(authCodeResponse.getData());
                }
            }
        });
    }
}
