/*
 * Sends the caller's UserInfoArgs to the user data source to change the user's info and returns
 * its reply; UserCenterOp turns an AccessTokenException failure into NOTIFY_TOKEN_INVALID.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserInfoArgs;
import io.reactivex.Observable;

/**
 * Changes the user's info.
 */
public class ModifyUserInfoOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-modify_use_info";

    public ModifyUserInfoOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // Any argument that is not a UserInfoArgs makes the cast throw ClassCastException.
        return userDomainProvider.provideUserDataSource().modifyUserInfo((UserInfoArgs) operatorArgs);
    }
}
