/*
 * Opens the discovery reminder flow as soon as the observable is built, not on subscribe, and
 * returns an empty Observable that completes immediately.
 */
package com.galdarix.uhome.uplus.bind.domain.usecase;

import com.galdarix.uhome.seasia.google.base.RxUseCase;
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryReminder;

import io.reactivex.Observable;

public class StartRemindFlow extends RxUseCase<Void, Void> {
    @Override
    protected Observable<Void> buildUseCaseObservable(Void requestValue) {
        DiscoveryReminder.INSTANCE.openRemindFlow();
        return Observable.empty();
    }
}
