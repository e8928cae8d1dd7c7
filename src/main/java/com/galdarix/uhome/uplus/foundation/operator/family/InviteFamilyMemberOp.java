/*
 * Sends an invitation for a user to join a family through the family data source and passes the
 * returned FamilyInfo back unchanged; with no onSuccess override, no local cache is edited and no
 * events are sent here.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

public class InviteFamilyMemberOp extends Operator<FamilyInfo> {

    public static final String OP_KEY = "op-invite_family_member";

    public InviteFamilyMemberOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<FamilyInfo>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // The data source takes familyId, userId, role, type and nickname in that order, which
        // differs from the Args constructor order; memberType is a plain int with no range check
        // here.
        return userDomainProvider.provideFamilyDataSource().inviteFamilyMember(args.familyId, args.userId,
                args.memberRole, args.memberType, args.nickname);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        public final String userId;
        public final String memberRole;
        public final int memberType;
        public final String nickname;
        public final String familyId;

        public Args(String familyId, String userId, String memberRole, int memberType, String nickname) {
            this.familyId = familyId;
            this.userId = userId;
            this.memberRole = memberRole;
            this.memberType = memberType;
            this.nickname = nickname;
        }

    }
}
