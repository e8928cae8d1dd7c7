/*
 * Sets up the wisdom server API through Retrofit on a copy of the shared UpCloud OkHttp client
 * with a logging interceptor added, and forwards product-info lookups to it. The request object
 * given to getProductInfo reaches the API as is, and the interceptor logs each exchange's URL,
 * headers, bodies and round-trip time in milliseconds.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.data.wisdomserver;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.wisdomapi.WisdomApiServer;
import com.galdarix.uhome.uplus.updiscoverdevice.data.wisdomserver.request.GetProductInfoRequest;
import com.galdarix.uhome.uplus.updiscoverdevice.data.wisdomserver.response.GetProductInfoResponse;
import com.galdarix.uhome.uplus.updiscoverdevice.util.Log;

import io.reactivex.Observable;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Retrofit;

public class WisdomServerRepository implements WisdomServerDataSource {

    private WisdomServerApi wisdomServerApi;

    /**
     * The setup runs once per instance, so each repository holds its own client and API proxy, and
     * the shared client is left without the interceptor.
     */
    public WisdomServerRepository(){
        Retrofit retrofit = UpCloud.getInstance().createRetrofit(WisdomApiServer.class,"https://cloud.example/wisdomapi/");
        OkHttpClient newOkHttpClient = UpCloud.getInstance().getOkHttpClient(WisdomApiServer.class);
        OkHttpClient build = newOkHttpClient.newBuilder().addInterceptor(new WisdomServerInterceptor()).build();
        wisdomServerApi = retrofit.newBuilder().client(build).build().create(WisdomServerApi.class);
    }

    @Override
    public Observable<GetProductInfoResponse> getProductInfo(GetProductInfoRequest getProductInfoRequest) {
        return wisdomServerApi.getProductInfo(getProductInfoRequest);
    }

    /**
     * Non-static inner class so intercept can call the enclosing body helper.
     */
    private class WisdomServerInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request req = chain.request();
            long t1 = System.nanoTime();//请求发起的时间

            Log.INSTANCE.logger().debug("WisdomServer " + String.format("发送请求:%s%nHeaders:%n%sBody:%s",
                    req.url(), req.headers(), body(req)));

            okhttp3.Response resp = chain.proceed(req);

            long t2 = System.nanoTime();//收到响应的时间
            // Up to 1 MiB is copied for the log without consuming the response, which stays
            // readable by Retrofit.
            ResponseBody buffer = resp.peekBody(1024 * 1024L);
            Log.INSTANCE.logger().debug("WisdomServer " + String.format("接收响应:%s%n返回:%s%.1fms%n%s",
                    resp.request().url(), buffer.string(), (t2 - t1) / 1e6d, resp.headers()));

            return resp;
        }
    }

    /**
     * Returns the body as UTF-8 text, or an empty string when the request has no body or writeTo
     * throws.
     */
    private String body(Request request) {
        String body = "";
        try {
            Buffer buffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
                body = buffer.readString(Charset.forName("utf-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }
}
