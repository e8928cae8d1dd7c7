/*
 * Declares the Retrofit endpoints that CNPushDataSource calls on the message host. Register,
 * unregister and report are POSTs answering a CommonResponse, and the unread count is a GET
 * answering UnreadNumResponse. Each returns an RxJava Observable, so the request is made when it
 * is subscribed.
 */
package com.galdarix.uhome.uppush.delegate.datasource.impl;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.galdarix.uhome.uppush.model.api.RegisterInfo;
import com.galdarix.uhome.uppush.model.api.ReportStatusBean;
import com.galdarix.uhome.uppush.model.api.UnreadNumResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The push (message) server's API: push id registration in the user's language, read reports and
 * the unread count.
 */
public interface UMessageApi {

    /**
     * The language goes in a header and the registration in the request body.
     */
    @POST("/ums/v1/register")
    Observable<CommonResponse> registerWithLanguage(@Header("language") String language, @Body RegisterInfo registerInfo);

    @POST("/ums/v1/unregister")
    Observable<CommonResponse> unRegister();

    @POST("/ums/v1/msg/report")
    Observable<CommonResponse> reportStatus(@Body ReportStatusBean reportStatusBean);

    @GET("/ums/v1/msg/unread")
    Observable<UnreadNumResponse> getUnreadNum();
}
