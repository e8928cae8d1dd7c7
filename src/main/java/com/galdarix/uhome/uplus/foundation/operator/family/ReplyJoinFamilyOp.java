/*
 * Answers a pending application to join a family, identified by its application id, and returns
 * the family data source's reply unchanged. When the reply is successful, onSuccess sends
 * OPERATE_REFRESH_FAMILY_LIST, then hands the result to the base class.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Answers an application to join a family.
 */
public class ReplyJoinFamilyOp extends Operator<String> {

    public static final String OP_KEY = "op-reply_join_family";

    public ReplyJoinFamilyOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // The boolean agree carries the answer, so this one call covers both outcomes of the
        // application.
        return userDomainProvider.provideFamilyDataSource().replyJoinFamily(args.applyId, args.agree);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        // The refresh is sent on any successful reply whichever answer was given, since agree is
        // not checked here.
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.OPERATE_REFRESH_FAMILY_LIST);
        }
        return super.onSuccess(result);
    }

    public static class Args implements OperatorArgs {
        public final String applyId;
        public final boolean agree;

        public Args(String applyId, boolean agree) {
            this.applyId = applyId;
            this.agree = agree;
        }
    }
}
