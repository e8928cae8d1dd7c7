/*
 * Sends the caller's UserAddrArgs to the user data source to change an existing address and
 * returns its reply; UserCenterOp turns an AccessTokenException failure into NOTIFY_TOKEN_INVALID.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import io.reactivex.Observable;

/**
 * Changes an address of the user.
 */
public class ModifyAddressOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-modify_address";

    public ModifyAddressOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // The argument must be a UserAddrArgs, the same type used to create an address.
        return userDomainProvider.provideUserDataSource().modifyAddress((UserAddrArgs) operatorArgs);
    }
}
