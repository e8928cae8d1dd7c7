/*
 * Passes the caller's UserAddrArgs straight to the user data source to create an address and
 * returns its reply; as a UserCenterOp, it turns a failure caused by an AccessTokenException into
 * NOTIFY_TOKEN_INVALID.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.UserAddrArgs;
import io.reactivex.Observable;

/**
 * Adds an address of the user.
 */
public class CreateAddressOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-create_address";

    public CreateAddressOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // There is no Args class of its own: the argument must be a UserAddrArgs, or the cast
        // throws ClassCastException.
        return userDomainProvider.provideUserDataSource().createAddress((UserAddrArgs) operatorArgs);
    }
}
