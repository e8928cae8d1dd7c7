/*
 * Closes the discovery reminder flow when the observable is built, before any subscription, and
 * returns an empty Observable that completes with no items.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryReminder;

import io.reactivex.Observable;

public class StopRemindFlow extends RxUseCase<Void, Void> {
    @Override
    protected Observable<Void> buildUseCaseObservable(Void requestValue) {
        DiscoveryReminder.INSTANCE.closeRemindFlow();
        return Observable.empty();
    }
}
