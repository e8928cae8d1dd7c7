/*
 * Serves push calls for the SE_ASIA product over a Retrofit API that is built lazily against the
 * static umsUrl. Each call wraps its request in Observable.defer, runs it on the IO scheduler and
 * delivers it on the Android main thread. Where a call returns UpBaseResult, the server's success
 * flag is mapped to SUCCESS or FAILURE.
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

public class SeAsiaPushDataSource implements PushDataSource {

    public static final String UMS_YANSHOU_SERVER_HOST_URL = "https://ys-uws-sea.push.example";
    public static final String UMS_SERVER_HOST_URL = "https://uws-sea.push.example";

    /**
     * Mutable host: DataSourceHelper swaps in the YS host, and the change reaches only an instance
     * whose API has not been built yet.
     */
    public static String umsUrl = UMS_SERVER_HOST_URL;

    /**
     * Built on the first getApi call and then reused for the life of this instance; the
     * getInstance instance and each instance made with the public default constructor hold their
     * own.
     */
    private UMessageApi uMessageApi;

    private static class Singleton {
        private static final SeAsiaPushDataSource INSTANCE = new SeAsiaPushDataSource();
    }

    public static SeAsiaPushDataSource getInstance() {
        return Singleton.INSTANCE;
    }


    /**
     * Synchronized so that concurrent first calls build only one API; once it exists, later
     * changes to umsUrl have no effect on it.
     */
    private synchronized UMessageApi getApi() {
        if (uMessageApi == null) {

            uMessageApi = UpCloud.getInstance().createRetrofitApi(UplusMessageServer.class, umsUrl, UMessageApi.class);
        }
        return uMessageApi;
    }

    @Override
    public Observable<UpBaseResult> registerMessage(RegisterInfo registerInfo) {
        // Defer builds the request per subscription, so nothing is sent until something subscribes
        // and each subscription sends again; the Settings language is read at that moment. This
        // result carries a null message, where the other calls repeat retInfo.
        return Observable.defer(() -> getApi().registerWithLanguage(Settings.getInstance().getLanguage(), registerInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(commonResponse -> new UpBaseResult(commonResponse.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE, null, commonResponse.getRetCode(), commonResponse.getRetInfo()));
    }

    @Override
    public Observable<UpBaseResult> unRegister() {
        return Observable.defer(() -> getApi().unRegister())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(commonResponse -> new UpBaseResult(commonResponse.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE, commonResponse.getRetInfo(), commonResponse.getRetCode(), commonResponse.getRetInfo()));
    }

    @Override
    public Observable<UpBaseResult> reportStatus(ReportStatusBean reportStatusInfo) {
        return Observable.defer(() -> getApi().reportStatus(reportStatusInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(commonResponse -> new UpBaseResult(commonResponse.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE, commonResponse.getRetInfo(), commonResponse.getRetCode(), commonResponse.getRetInfo()));
    }

    @Override
    public Observable<UnreadNumResponse> getUnreadCount() {
        return Observable.defer(() -> getApi().getUnreadNum())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ShortUrlResponse> batchConvertShortUrl(ShortUrlRequestBean requestBean) {
        // Short-URL conversion is not offered here: the stream completes at once without emitting
        // anything.
        return Observable.empty();
    }

    @Override
    public void saveAccessToken() {

    }
}
