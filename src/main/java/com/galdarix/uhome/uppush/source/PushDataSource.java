/*
 * Contract for one product line's push server. It covers push-id registration, unregistration,
 * read reports, the unread count and short-url conversion, each returned as an RxJava Observable
 * the caller subscribes to, plus saveAccessToken. CNPushDataSource is one implementation.
 */
package com.galdarix.uhome.uppush.source;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uppush.model.api.RegisterInfo;
import com.galdarix.uhome.uppush.model.api.ReportStatusBean;
import com.galdarix.uhome.uppush.model.api.ShortUrlRequestBean;
import com.galdarix.uhome.uppush.model.api.ShortUrlResponse;
import com.galdarix.uhome.uppush.model.api.UnreadNumResponse;

import io.reactivex.Observable;

/**
 * The push servers of a product line.
 */
public interface PushDataSource {

    Observable<UpBaseResult> registerMessage(RegisterInfo registerInfo);

    Observable<UpBaseResult> unRegister();

    Observable<UpBaseResult> reportStatus(ReportStatusBean reportStatusInfo);

    Observable<UnreadNumResponse> getUnreadCount();

    Observable<ShortUrlResponse> batchConvertShortUrl(ShortUrlRequestBean requestBean);

    void saveAccessToken();
}
