/*
 * Deletes one address by its id through the user data source and returns its reply unchanged; as a
 * UserCenterOp, a failure caused by an AccessTokenException sends NOTIFY_TOKEN_INVALID.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import io.reactivex.Observable;

/**
 * Deletes an address of the user.
 */
public class DeleteAddressByIdOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-delete_address_by_id";

    public DeleteAddressByIdOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        final Args args = (Args) operatorArgs;
        // Only the address id is passed, and no event is sent on success.
        return userDomainProvider.provideUserDataSource().deleteAddressById(args.addressId);
    }

    public static class Args implements OperatorArgs {
        public final String addressId;

        public Args(String addressId) {
            this.addressId = addressId;
        }
    }
}
