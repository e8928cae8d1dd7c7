/*
 * RxJava retryWhen handler: each upstream error becomes a timer of delayMillis, whose emission
 * resubscribes the source, until the retries run out and the error is passed downstream.
 */
package com.galdarix.uhome.uplus.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * description: 重连失败延时处理器
 */

public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
    int maxRetryCount;
    int delayMillis;
    /**
     * Kept in the instance and never reset, so one instance counts errors across every
     * subscription that uses it.
     */
    int retryCount = 0;

    public RetryWithDelay(int maxRetryCount, int delayMillis) {
        this.maxRetryCount = maxRetryCount;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
        // The counter is incremented before the comparison: with maxRetryCount 2, errors 1 and 2
        // are retried and error 3 is emitted.
        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                //请求发生异常
                if (++retryCount <= maxRetryCount) {
                    //当前重试的次数不大于最大重试次数则执行重试
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                } else {
                    //当前重试次数大于最大重试次数则抛出异常
                    return Observable.error(throwable);
                }
            }
        });
    }

}
