/*
 * Sends a change of a virtual member's role in a family to the family data source. When the reply
 * reports success, it asks for the family list to be refreshed. createOperation reads the family
 * id, member id and role from Args and returns the data source's Observable unchanged. onSuccess
 * fires OPERATE_REFRESH_FAMILY_LIST and then returns whatever the base Operator's onSuccess
 * returns.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Changes the role of a virtual member.
 */
public class ModifyVirtualMemberRoleOp extends Operator<String> {

    public static final String OP_KEY = "op-modify_virtual_member_role";

    public ModifyVirtualMemberRoleOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // The cast throws ClassCastException if the caller passes arguments built for another
        // operator, so callers must use this class's own Args.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().modifyVirtualMemberRole(args.familyId, args.memberId, args.role);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // Only a reply whose isSuccessful() is true triggers the refresh; a failed reply still
        // reaches super.onSuccess.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String familyId;
        public final String memberId;
        public final String role;

        public Args(String familyId, String memberId, String role) {
            this.familyId = familyId;
            this.memberId = memberId;
            this.role = role;
        }
    }
}
