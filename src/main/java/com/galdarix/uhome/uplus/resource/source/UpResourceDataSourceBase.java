/*
 * Holds the HTTP retry settings that concrete data sources share, and wraps their request streams
 * with a bounded, delayed retry. The setters update two AtomicInteger fields, so a value set on
 * one thread is seen by requests built on another. retryWithDelay reads both values at the moment
 * it wraps a stream and attaches a new RetryWithDelay through retryWhen. That handler resubscribes
 * after each error until its count is used up, except for NotSupportException, which fails at
 * once.
 */
package com.galdarix.uhome.uplus.resource.source;

import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据源基类.
 */
public abstract class UpResourceDataSourceBase implements UpResourceDataSource {

    /**
     * Default retry count, used until setHttpRequestRetryTimes receives a positive value.
     */
    public static final int HTTP_REQUEST_RETRY_TIMES = 3;
    /**
     * Default pause between retries, in seconds, matching the TimeUnit.SECONDS used by the timer
     * below.
     */
    public static final int HTTP_REQUEST_RETRY_DELAY = 2;

    /**
     * Fixed at construction; subclasses read it through isTestDataEnabled to choose between test
     * and production requests.
     */
    private final boolean testDataEnabled;
    private final AtomicInteger httpRequestRetryTimes;
    private final AtomicInteger httpRequestRetryDelay;

    public UpResourceDataSourceBase(boolean testDataEnabled) {
        this.testDataEnabled = testDataEnabled;
        this.httpRequestRetryTimes = new AtomicInteger(HTTP_REQUEST_RETRY_TIMES);
        this.httpRequestRetryDelay = new AtomicInteger(HTTP_REQUEST_RETRY_DELAY);
    }

    /**
     * 是否测试数据.
     * @return true: 使用测试数据; false: 使用生产数据.
     */
    public boolean isTestDataEnabled() {
        return this.testDataEnabled;
    }

    public int getHttpRequestRetryTimes() {
        return httpRequestRetryTimes.get();
    }

    public int getHttpRequestRetryDelay() {
        return httpRequestRetryDelay.get();
    }

    @Override
    public void setHttpRequestRetryTimes(int times) {
        // Zero and negative counts are ignored and the previous value stays, so the stored count
        // is always at least 1.
        if (times > 0) {
            this.httpRequestRetryTimes.set(times);
        }
    }

    @Override
    public void setHttpRequestRetryDelay(int delay) {
        // Zero is accepted and means retry at once (a 0-second timer); negative values are
        // ignored.
        if (delay >= 0) {
            this.httpRequestRetryDelay.set(delay);
        }
    }

    /**
     * Both settings are copied here, so a setter call made after a stream is wrapped does not
     * affect that stream.
     */
    protected <T> Observable<T> retryWithDelay(Observable<T> observable) {
        int retryTimes = getHttpRequestRetryTimes();
        int retryDelay = getHttpRequestRetryDelay();
        return observable.retryWhen(new RetryWithDelay(retryTimes, retryDelay));
    }

    /**
     * The retryCount field lives on the instance and is never reset, so the retry budget belongs
     * to this handler object as a whole.
     */
    public static class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

        private final int retryTimes;
        private final int retryDelay;
        private int retryCount;

        public RetryWithDelay(int retryTimes, int retryDelay) {
            this.retryTimes = retryTimes;
            this.retryDelay = retryDelay;
        }

        @Override
        public ObservableSource<?> apply(Observable<? extends Throwable> throwableObservable) throws Exception {
            return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Throwable throwable) throws Exception {
                    // Rethrowing here ends the retry chain, so an unsupported operation never
                    // waits for delays.
                    if (throwable instanceof UpResourceException.NotSupportException) {
                        return Observable.error(throwable); // 不支持异常做立即返回处理.
                    }
                    // Post-increment trace with retryTimes = 3: errors one to three see counts 0,
                    // 1 and 2 and retry, and the fourth sees 3 and fails, so the source is
                    // subscribed at most four times.
                    if (retryCount++ < retryTimes) { // 有限次重试
                        UpResourceLog.logger().warn("RetryWithDelay: error=" + throwable.getMessage(), throwable);
                        // The timer's single emission is what makes retryWhen resubscribe to the
                        // source.
                        return Observable.timer(retryDelay, TimeUnit.SECONDS);
                    }
                    return Observable.error(throwable); // 重试次数用尽, 彻底失败.
                }
            });
        }

    }

}
