package com.galdarix.uhome.uplus.foundation.source;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared parts of the remote data sources: results, retries of network failures (times and delay
 * from the domain's settings) and the session's tokens.
 */
public abstract class BaseRepository {

    protected <T> UpBaseResult<T> createSuccessResult(T data) {
        return new UpBaseResult<>(UpBaseCode.SUCCESS, data, "00000", "执行成功");
    }

    protected <T> UpBaseResult<T> createFailureResult(T data) {
        return new UpBaseResult<>(UpBaseCode.FAILURE, data, UpUserDomain.EXTRA_CODE_UNKNOWN, "执行失败");
    }

    /**
     * SUCCESS with the server's codes for a successful envelope, else FAILURE.
     */
    protected UpBaseResult<String> convertCommonResponse(CommonResponse response) {
        return convertToCommonStringResult(response, null);
    }

    protected UpBaseResult<String> convertToCommonStringResult(CommonResponse response, String data) {
        return new UpBaseResult<>(response.isSuccess() ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE,
                data, response.getRetCode(), response.getRetInfo());
    }

    /**
     * Retries after an IOException, up to the configured times, waiting the configured delay.
     */
    protected <T> Observable<T> retryWithDelay(Observable<T> observable) {
        return retry(observable, false);
    }

    /**
     * Like {@link #retryWithDelay}, but the n-th retry waits n times the delay.
     */
    protected <T> Observable<T> retryWithStepDelay(Observable<T> observable) {
        return retry(observable, true);
    }

    private <T> Observable<T> retry(Observable<T> observable, boolean step) {
        UpUserDomain.Settings settings = settings();
        final int times = settings != null ? settings.getHttpRequestRetryTimes() : UpUserDomain.Settings.HTTP_REQUEST_RETRY_TIMES;
        final int delay = settings != null ? settings.getHttpRequestRetryDelay() : UpUserDomain.Settings.HTTP_REQUEST_RETRY_DELAY;
        final AtomicInteger count = new AtomicInteger();
        return observable.retryWhen(errors -> errors.flatMap(throwable -> {
            int n = count.incrementAndGet();
            if (!(throwable instanceof IOException) || n > times) {
                return Observable.error(throwable);
            }
            return Observable.timer((long) delay * (step ? n : 1), TimeUnit.SECONDS);
        }));
    }

    /**
     * The user-centre token of the session (AuthData's access token).
     */
    protected String getAccountToken() {
        AuthData authData = authData();
        return authData != null ? authData.getAccessToken() : null;
    }

    /**
     * The platform token of the session (AuthData's uHome token).
     */
    protected String getAccessToken() {
        AuthData authData = authData();
        return authData != null ? authData.getUHomeToken() : null;
    }

    private static AuthData authData() {
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        return domain != null ? domain.getAuthData() : null;
    }

    private static UpUserDomain.Settings settings() {
        UpUserDomain domain = UpUserDomainInjection.provideUserDomain();
        return domain != null ? domain.getSettings() : null;
    }
}
