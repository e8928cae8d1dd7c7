/*
 * Sends a family's edited values to the family data source and returns its String result
 * unchanged. A successful result sends OPERATE_REFRESH_FAMILY_LIST so the family list is reloaded.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import io.reactivex.Observable;

/**
 * Changes a family's name, position and location.
 */
public class EditFamilyInfoOp extends Operator<String> {

    public static final String OP_KEY = "op-edit_family_info";

    public EditFamilyInfoOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // There is no Args class; operatorArgs must itself be a FamilyInfoArgs, which is passed on
        // whole.
        return userDomainProvider.provideFamilyDataSource().editFamilyInfo((FamilyInfoArgs) operatorArgs);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // A failed edit sends no event.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }
}
