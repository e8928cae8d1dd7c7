/*
 * Answers an invitation into a family. The invitation code, member name, family id and an accept
 * flag go to the family data source, whose Observable is returned as is. A successful reply makes
 * onSuccess send OPERATE_REFRESH_FAMILY_LIST before deferring to the base Operator.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Answers an invitation into a family.
 */
public class ReplyToFamilyInvitationOp extends Operator<String> {

    public static final String OP_KEY = "op-reply_to_family_invitation";

    public ReplyToFamilyInvitationOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // Argument order is code, memberName, familyId, accept, matching the Args constructor; the
        // three strings share a type, so swapping two of them still compiles.
        return userDomainProvider.provideFamilyDataSource().replyToFamilyInvitation(args.code, args.memberName, args.familyId, args.accept);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // The refresh does not depend on accept; any successful reply triggers it.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String code;
        public final String memberName;
        public final String familyId;
        public final boolean accept;

        public Args(String code, String memberName, String familyId, boolean accept) {
            this.code = code;
            this.memberName = memberName;
            this.familyId = familyId;
            this.accept = accept;
        }
    }
}
