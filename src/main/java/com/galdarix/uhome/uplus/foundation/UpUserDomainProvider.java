package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.uplus.foundation.delegate.TimeDelegate;
import com.galdarix.uhome.uplus.foundation.event.EventHandlerManager;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.source.DeviceDataSource;
import com.galdarix.uhome.uplus.foundation.source.FamilyDataSource;
import com.galdarix.uhome.uplus.foundation.source.UserDataSource;

/**
 * What the operators and entities of the Java user domain reach: the domain, its store, events,
 * operators, data sources and clock.
 */
public interface UpUserDomainProvider {
    UpUserDomain provideUpUseDomain();

    UpUserDomainStore provideUpUserDomainStore();

    EventHandlerManager provideEventManager();

    OperatorManager provideOperatorManager();

    UserDataSource provideUserDataSource();

    FamilyDataSource provideFamilyDataSource();

    DeviceDataSource provideDeviceDataSource();

    TimeDelegate provideTimeDelegate();
}
