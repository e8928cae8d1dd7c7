/*
 * Sends an aggregation switch request through the user data source and, when it succeeds, asks for
 * the device list to be refreshed. The arguments are passed on as AggregationSwitchArgs with no
 * further checks.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.AggregationSwitchArgs;

import io.reactivex.Observable;

public class AggregationSwitchOp extends Operator<String> {

    public static final String OP_KEY = "op-aggregation_switch";

    public AggregationSwitchOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // Any OperatorArgs of another type fails this cast.
        return userDomainProvider.provideUserDataSource().operateAggregationSwitch((AggregationSwitchArgs)args);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // A failed result sends no event and goes straight to the base handling.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_DEVICE_LIST);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }
}
