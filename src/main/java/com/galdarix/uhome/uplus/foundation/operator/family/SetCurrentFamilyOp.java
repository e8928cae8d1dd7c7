/*
 * Tells the family data source which family is the user's current one and returns its reply
 * unchanged. Unlike the operators that edit families, a successful reply makes onSuccess send
 * NOTIFY_CURRENT_FAMILY_CHANGED rather than a list refresh. It then returns what the base class's
 * onSuccess returns.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Makes a family the user's current one on the cloud.
 */
public class SetCurrentFamilyOp extends Operator<String> {

    public static final String OP_KEY = "op-set_current_family";

    public SetCurrentFamilyOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // The cast fails with ClassCastException for any other argument type; only the family id
        // is sent on.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().setCurrentFamily(args.familyId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_CURRENT_FAMILY_CHANGED);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String familyId;

        public Args(String familyId) {
            this.familyId = familyId;
        }
    }
}
