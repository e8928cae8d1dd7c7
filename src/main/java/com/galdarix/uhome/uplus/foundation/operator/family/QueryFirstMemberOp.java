/*
 * Asks the family data source for the member who joined the given family first and returns its
 * Observable of a FamilyMember result as is. It only reads: unlike the other family operators
 * here, it does not override onSuccess, so it sends no refresh event.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Finds the member who joined a family first.
 */
public class QueryFirstMemberOp extends Operator<FamilyMember> {

    public static final String OP_KEY = "op-query_first_member";

    public QueryFirstMemberOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<FamilyMember>> createOperation(OperatorArgs operatorArgs) {
        // The family id is the only input; arguments of any other class make this cast throw
        // ClassCastException.
        final Args args = (Args) operatorArgs;
        return userDomainProvider.provideFamilyDataSource().queryFirstJoinMember(args.familyId);
    }

    public static class Args implements OperatorArgs {
        public final String familyId;

        public Args(String familyId) {
            this.familyId = familyId;
        }
    }
}
