/*
 * Sends the old and new password to the user data source and returns its reply unchanged. Failures
 * go through UserCenterOp.onFailure, which sends NOTIFY_TOKEN_INVALID when the error is an
 * AccessTokenException.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Changes the user's password.
 */
public class ChangePasswordOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-change_password";

    public ChangePasswordOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // The old password goes first; both are plain strings, so swapping them still compiles.
        return userDomainProvider.provideUserDataSource().changePassword(args.oldPassword, args.newPassword);
    }

    public static class Args implements OperatorArgs {
        public final String oldPassword;
        public final String newPassword;

        public Args(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }
}
