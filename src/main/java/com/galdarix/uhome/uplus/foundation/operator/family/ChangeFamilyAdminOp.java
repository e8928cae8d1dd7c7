/*
 * Asks the family data source to make another user the family's administrator. A successful result
 * sends OPERATE_REFRESH_FAMILY_LIST so the family list, including its roles, is reloaded; the
 * String result passes through unchanged.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Hands a family to another member.
 */
public class ChangeFamilyAdminOp extends Operator<String> {

    public static final String OP_KEY = "op-change_family_admin";

    public ChangeFamilyAdminOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be a ChangeFamilyAdminOp.Args.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().changeFamilyAdmin(args.familyId, args.newAdminUcUserId);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // The refresh event is sent only when the change succeeded.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String familyId;
        /**
         * Forwarded as given to changeFamilyAdmin as the new administrator's user id.
         */
        public final String newAdminUcUserId;

        public Args(String familyId, String newAdminUcUserId) {
            this.familyId = familyId;
            this.newAdminUcUserId = newAdminUcUserId;
        }
    }
}
