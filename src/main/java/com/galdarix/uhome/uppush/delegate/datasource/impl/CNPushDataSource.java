/*
 * Talks to the message server for registration, unregistration, read reports and the unread count,
 * through a Retrofit API built lazily on umsUrl. Each call is deferred, so the API is built and
 * the request made only on subscription. Requests run on the io scheduler and results arrive on
 * the main thread. Server responses become UpBaseResult, with SUCCESS or FAILURE taken from
 * isSuccess plus the server's code and info. Short-url conversion emits nothing and
 * saveAccessToken does nothing.
 */
package com.galdarix.uhome.uppush.delegate.datasource.impl;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.ums.UplusMessageServer;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.uppush.model.api.RegisterInfo;
import com.galdarix.uhome.uppush.model.api.ReportStatusBean;
import com.galdarix.uhome.uppush.model.api.ShortUrlRequestBean;
import com.galdarix.uhome.uppush.model.api.ShortUrlResponse;
import com.galdarix.uhome.uppush.model.api.UnreadNumResponse;
import com.galdarix.uhome.uppush.source.PushDataSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Push data source of the other product lines (China first): the same message server API as
 * SeAsiaPushDataSource on their own hosts. The YS network type swaps both hosts before the first
 * request.
 */
public class CNPushDataSource implements PushDataSource {

    /**
     * Read only when the API is first built. Changing it after the first request does not affect
     * the cached API.
     */
    public static String umsUrl = "https://uws.push.example";
    /**
     * Host of the smart-home (zhijia) server of the YS environment, kept with the message host.
     */
    public static String zhijiaHostUrl = "https://zj.push.example";

    /**
     * Built once from umsUrl by getApi and reused by every later request.
     */
    private UMessageApi uMessageApi;

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, when getInstance first
     * touches this class.
     */
    private static class Singleton {
        private static final CNPushDataSource INSTANCE = new CNPushDataSource();
    }

    public static CNPushDataSource getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Synchronized so that two first requests on different io threads do not both build the API.
     */
    private synchronized UMessageApi getApi() {
        if (uMessageApi == null) {
            uMessageApi = UpCloud.getInstance().createRetrofitApi(UplusMessageServer.class, umsUrl, UMessageApi.class);
        }
        return uMessageApi;
    }

    @Override
    public Observable<UpBaseResult> registerMessage(RegisterInfo registerInfo) {
        // defer postpones getApi and the language lookup until subscription, so the language is
        // read again for each subscription. Unlike the other calls, the result here carries no
        // message, only the code and info.
        return Observable.defer(() -> getApi().registerWithLanguage(Settings.getInstance().getLanguage(), registerInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> new UpBaseResult(response.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo()));
    }

    @Override
    public Observable<UpBaseResult> unRegister() {
        return Observable.defer(() -> getApi().unRegister())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> new UpBaseResult(response.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE, response.getRetInfo(), response.getRetCode(), response.getRetInfo()));
    }

    @Override
    public Observable<UpBaseResult> reportStatus(ReportStatusBean reportStatusInfo) {
        return Observable.defer(() -> getApi().reportStatus(reportStatusInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> new UpBaseResult(response.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE, response.getRetInfo(), response.getRetCode(), response.getRetInfo()));
    }

    @Override
    public Observable<UnreadNumResponse> getUnreadCount() {
        // The response passes through unmapped; callers read the count from UnreadNumResponse.
        return Observable.defer(() -> getApi().getUnreadNum())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ShortUrlResponse> batchConvertShortUrl(ShortUrlRequestBean requestBean) {
        // Completes at once without emitting, so a subscriber gets onComplete and never onNext.
        return Observable.empty();
    }

    @Override
    public void saveAccessToken() {
    }
}
