/*
 * Joins a virtual member to a family through the family data source's virtualMemberJoinFamily. A
 * successful result sends OPERATE_REFRESH_FAMILY_LIST so the family list is reloaded; the result
 * itself passes through unchanged.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Adds a virtual member to a family.
 */
public class AddVirtualMemberOp extends Operator<String> {

    public static final String OP_KEY = "op-add_virtual_member";

    public AddVirtualMemberOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be an AddVirtualMemberOp.Args; familyId, memberId and memberName are
        // forwarded in that order.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().virtualMemberJoinFamily(args.familyId, args.memberId, args.memberName);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // A failed join sends no event, so the family list is not reloaded.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    /**
     * All three values are passed on as given, with no null or empty checks here.
     */
    public static class Args implements OperatorArgs {
        public final String familyId;
        public final String memberId;
        public final String memberName;

        public Args(String familyId, String memberId, String memberName) {
            this.familyId = familyId;
            this.memberId = memberId;
            this.memberName = memberName;
        }
    }
}
