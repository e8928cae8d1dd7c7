/*
 * Builds one AppServerApi client at construction. The platform picks the overseas or domestic
 * gateway, and the acceptance host is used when the server environment is EV_YS. The two public
 * methods wrap their four arguments in a DeviceDiscoverInfoRequest and return the Retrofit
 * Observable. On the overseas platform, the bind-info result is mapped into the domestic
 * GetProductionInfoResponse, so callers see one type. The platform is checked again on each call,
 * so the endpoint chosen there matches the client only while that check answers as it did at
 * construction.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upbase.util.AppInfo;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.upcloud.wisdomapi.WisdomApiServer;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.request.DeviceDiscoverInfoRequest;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.AppServerDataUtils;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.DeviceDiscoverInfoResponse;
import com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response.GetProductionInfoResponse;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.Environment;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class AppServerRepository {

    /**
     * Both domestic endpoints begin with a slash, so only the host of this URL, or of
     * BASE_URL_YAN_SHOU, shapes their final address.
     */
    String BASE_URL = "https://gateway.example/api-gw/";
    String TEST_URL = "https://mock-server.example/mock/79";
    String BASE_URL_YAN_SHOU = "https://gateway-acceptance.example/api-gw/";

    /**
     * The overseas endpoint path is relative, so it is appended after this trailing slash.
     */
    String OVERSEA_BASE_URL = "https://sea-gateway.example/";
    String YS_OVERSEA_BASE_URL = "https://sea-gateway-acceptance.example/";

    /**
     * Assigned once in the constructor; both public methods send through it.
     */
    private final AppServerApi deviceDiscoverApi;

    public AppServerRepository() {

        if (UsdkPluginUtils.isOutSeaPlatform()) {
            String baseUrl = OVERSEA_BASE_URL ;
            if (Environment.getServerEnv(AppContext.getContext()) == ServerEnv.EV_YS) {
                baseUrl = YS_OVERSEA_BASE_URL;
            }
            Retrofit bindApiRetrofit = UpCloud.getInstance().createRetrofit(SeAsiaServer.class, baseUrl);
            OkHttpClient okHttpClient = ((OkHttpClient)bindApiRetrofit.callFactory()).newBuilder()
                    .addInterceptor(new UplusAppBindApiServerInterceptor()).build();
            deviceDiscoverApi = bindApiRetrofit.create(AppServerApi.class);
        }  else {
            String baseUrl = BASE_URL;
            if (AppInfo.getInstance().getServerEnv() == ServerEnv.EV_YS) {
                baseUrl = BASE_URL_YAN_SHOU;
            }
            Retrofit bindApiRetrofit = UpCloud.getInstance().createRetrofit(WisdomApiServer.class, baseUrl);
            // newBuilder starts from a copy of UpCloud's client for WisdomApiServer, so adding the
            // Content-Type interceptor leaves the shared client unchanged.
            OkHttpClient okHttpClient = UpCloud.getInstance().getOkHttpClient(WisdomApiServer.class).newBuilder()
                    .addInterceptor(new DeviceDiscoverInterceptor()).build();
            // The Retrofit is rebuilt around the new client and keeps UpCloud's other settings;
            // the interceptor runs only on requests sent through this rebuilt instance.
            Retrofit retrofit = bindApiRetrofit.newBuilder().client(okHttpClient).build();
            deviceDiscoverApi = retrofit.create(AppServerApi.class);
        }
    }

    /**
     * Example: on the domestic platform with EV_YS, the body goes to the acceptance host at
     * /api-gw/wisdomdevice/device/simple/v1/apptype/query, because the leading slash replaces the
     * base path.
     */
    public Observable<DeviceDiscoverInfoResponse> getDeviceDiscoverInfo(String prodNo, String bigtypeCode,
                                                                        String midtypeCode, String wifiname) {
        DeviceDiscoverInfoRequest request = new DeviceDiscoverInfoRequest(prodNo, bigtypeCode, midtypeCode, wifiname);
        return deviceDiscoverApi.getDeviceDiscoverInfo(request);
    }



    /**
     * Returns the domestic response type on both platforms. Overseas results pass through
     * AppServerDataUtils before reaching the subscriber, while domestic results arrive as parsed.
     */
    public Observable<GetProductionInfoResponse> getDiscoverDeviceBindInfo(String prodNo, String bigtypeCode,
                                                                           String midtypeCode, String wifiname){
        //海外代码
        if (UsdkPluginUtils.isOutSeaPlatform()) {
            DeviceDiscoverInfoRequest request = new DeviceDiscoverInfoRequest(prodNo, bigtypeCode, midtypeCode, wifiname);
            // RxJava 2 does not allow map to emit null, so a null from the converter ends the
            // stream with an error instead of a null item.
            return deviceDiscoverApi.getOverseaDiscoverDeviceBindInfo(request)
                    .map(AppServerDataUtils::convertOverseaDataToProductInfoResponse);
        } else{ // 国内代码走这里
            return deviceDiscoverApi.getDiscoverDeviceBindInfo(new DeviceDiscoverInfoRequest(prodNo, bigtypeCode, midtypeCode, wifiname));
        }
    }

    /**
     * 设备发现请求拦截器
     */
    class DeviceDiscoverInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // header() replaces any Content-Type already on the request rather than adding a
            // second one.
            builder.header("Content-Type", "application/json");
            return chain.proceed(builder.build());
        }
    }


    /**
     * 海外请求拦截器，原样转发请求
     */
    class UplusAppBindApiServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }
    }
}
