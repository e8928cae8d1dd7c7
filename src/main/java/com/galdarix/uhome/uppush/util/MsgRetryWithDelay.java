/*
 * Decides, as an RxJava retryWhen handler, whether each upstream error is retried after a fixed
 * delay or passed on. Every error raises a shared counter. While the count stays within
 * maxRetryCount, a timer of delayMillis makes the source resubscribe; after that the error is
 * re-emitted. needInterrupt is a hook that subclasses can override to stop retrying early.
 */
package com.galdarix.uhome.uppush.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MsgRetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    int retryCount = 0;
    int maxRetryCount;
    long delayMillis;

    public MsgRetryWithDelay(int maxRetryCount, long delayMillis) {
        this.maxRetryCount = maxRetryCount;
        this.delayMillis = delayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
        return observable.flatMap((Function<Throwable, ObservableSource<?>>) throwable -> {
            // The counter is only ever incremented in this class, so one instance counts errors
            // across every subscription that uses it.
            retryCount++;
            if (needInterrupt()) {
                return Observable.error(new Throwable("upmessage retry interrupt by user action"));
            }
            // With maxRetryCount 3, errors one to three each wait delayMillis and the fourth error
            // ends the sequence.
            if (retryCount <= maxRetryCount) {
                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }

    public boolean needInterrupt() {
        return false;
    }

}
