/*
 * Base for use cases that map a request value to an RxJava Observable: executeUseCase only
 * delegates to the subclass's buildUseCaseObservable, and its no-argument form passes null as the
 * request.
 */
package com.galdarix.uhome.seasia.google.base;

import io.reactivex.Observable;

/**
 * @description: 领域相关的业务逻辑
 */
public abstract class RxUseCase<Q, P> {

    public RxUseCase() {
    }

    public Observable<P> executeUseCase() {
        return executeUseCase((Q)null);
    }

    public Observable<P> executeUseCase(Q requestValues) {
        return this.buildUseCaseObservable(requestValues);
    }

    protected abstract Observable<P> buildUseCaseObservable(Q requestValues);

    public interface ResponseValue {
    }

    public interface RequestValues {
    }
}
