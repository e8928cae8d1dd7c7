/*
 * Queries one page of the user's login logs through the user data source, passing the page number
 * and size unchanged. It overrides no result handling, so the list reaches callers only through
 * the base class and nothing is stored or announced here.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.user.UserLoginLog;

import io.reactivex.Observable;

import java.util.List;

/**
 * 登录日志查询
 */
public class SearchLoginLogsOp extends UserCenterOp<List<UserLoginLog>> {
    public static final String OP_KEY = "op-search_login_logs";

    @Override
    protected String getKey() {
        // Returns the same key that was passed to the base constructor.
        return OP_KEY;
    }

    public SearchLoginLogsOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<List<UserLoginLog>>> createOperation(OperatorArgs args) {
        Args logic = (Args) args;
        return userDomainProvider.provideUserDataSource().queryLoginLogs(logic.pageNo, logic.pageSize);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        /**
         * Page number and size are forwarded as given, with no range check in this class.
         */
        public final int pageNo;
        public final int pageSize;

        public Args(int pageNo, int pageSize) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
        }
    }
}
