/*
 * Queries the work orders for a phone number through the user data source, taking the number from
 * this op's Args.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.user.WorkOrder;

import io.reactivex.Observable;

import java.util.List;

public class SearchWorkOrdersOp extends UserCenterOp<List<WorkOrder>> {

    public final static String OP_KEY = "op-search_work_orders";

    @Override
    protected String getKey() {
        return OP_KEY;
    }

    public SearchWorkOrdersOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    @Override
    public Observable<UpBaseResult<List<WorkOrder>>> createOperation(OperatorArgs args) {
        // Callers must pass SearchWorkOrdersOp.Args: any other OperatorArgs type throws
        // ClassCastException, and null args fail on the field read below.
        Args workOrdersArgs = (Args) args;
        return userDomainProvider.provideUserDataSource().queryWorkOrders(workOrdersArgs.phoneNum);
    }

    public static class Args implements OperatorArgs {
        /**
         * Forwarded unchanged to queryWorkOrders.
         */
        public final String phoneNum;

        public Args(String phoneNum) {
            this.phoneNum = phoneNum;
        }
    }

}
