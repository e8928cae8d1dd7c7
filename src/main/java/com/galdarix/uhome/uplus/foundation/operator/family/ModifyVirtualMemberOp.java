/*
 * Sends a virtual member's changed values to the family data source and returns its String result
 * unchanged. A successful result sends OPERATE_REFRESH_FAMILY_LIST so the family list is reloaded.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;
import io.reactivex.Observable;

/**
 * Edits a virtual member.
 */
public class ModifyVirtualMemberOp extends Operator<String> {

    public static final String OP_KEY = "op-modify_virtual_member";

    public ModifyVirtualMemberOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must itself be a VirtualMemberArgs; the family and member ids travel inside
        // its map through setFamilyId and setMemberId.
        return userDomainProvider.provideFamilyDataSource().modifyVirtualMember((VirtualMemberArgs) operatorArgs);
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
