/*
 * Builds a Retrofit API for the app server on a copy of the shared UpCloud OkHttp client with a
 * logging interceptor added. Both lookups wrap their single string in an MD5Request and return the
 * API's Observable unchanged, so every call passes through the interceptor, which logs the request
 * and then the response with its timing.
 */
package com.galdarix.uhome.uplus.updiscoverdevice.data.appserver;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.uplus.updiscoverdevice.data.appserver.request.MD5Request;
import com.galdarix.uhome.uplus.updiscoverdevice.data.appserver.response.DeviceCategoryInfoResponse;
import com.galdarix.uhome.uplus.updiscoverdevice.data.appserver.response.GetApInfoByApNameResponse;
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

public class AppServerRepository implements AppServerDataSource {

    private AppServerApi bindInfoApi;

    {
        // Runs on every construction, so each repository builds its own client; newBuilder()
        // copies the shared client, leaving it without this interceptor, and client(oklient) makes
        // the Retrofit copy use the extended one.
        Retrofit retrofit = UpCloud.getInstance().createRetrofit(UplusAppServer.class, "https://cloud.example/emuplus/");
        OkHttpClient newOkHttpClient = UpCloud.getInstance().getOkHttpClient(UplusAppServer.class);
        OkHttpClient oklient = newOkHttpClient.newBuilder().addInterceptor(new UplusAppBindApiServerInterceptor()).build();
        bindInfoApi = retrofit.newBuilder().client(oklient).build().create(AppServerApi.class);
    }

    @Override
    public Observable<DeviceCategoryInfoResponse> getDeviceCategoryInfo(String appid) {
        MD5Request request = new MD5Request(appid);
        return bindInfoApi.getDeviceCategoryInfo(request);
    }

    @Override
    public Observable<GetApInfoByApNameResponse> getApInfoByApName(String name) {
        MD5Request request = new MD5Request(name);
        return bindInfoApi.getApInfoByApName(request);
    }

    private class UplusAppBindApiServerInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request req = chain.request();
            // t1 is taken before the request log line, so the reported time also includes reading
            // and logging the body.
            long t1 = System.nanoTime();//请求发起的时间

            Log.INSTANCE.logger().debug("AppServer " + String.format("发送请求:%s%nHeaders:%n%sBody:%s",
                    req.url(), req.headers(), body(req)));

            okhttp3.Response resp = chain.proceed(req);

            long t2 = System.nanoTime();//收到响应的时间
            // peekBody copies at most 1 MiB without consuming the response, so Retrofit can still
            // read the whole body; only the logged text is cut off.
            ResponseBody buffer = resp.peekBody(1024 * 1024L);
            // Nanoseconds to milliseconds: a gap of 12,345,678 ns prints as 12.3ms.
            Log.INSTANCE.logger().debug("AppServer " + String.format("接收响应:%s%n返回:%s%.1fms%n%s",
                    resp.request().url(), buffer.string(), (t2 - t1) / 1e6d, resp.headers()));

            return resp;
        }
    }

    /**
     * Returns the request body as UTF-8 text, or an empty string when there is no body or writeTo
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
