/*
 * Starts a login from the app with a scanned token through the user data source. No onSuccess or
 * token error hook is overridden, so no events or store updates come from this class.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

/**
 * App扫码登录
 */
public class QrLoginOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-qr_login";

    @Override
    protected String getKey() {
        // Returns the same key that was passed to the base constructor.
        return OP_KEY;
    }

    public QrLoginOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // The cast requires this class's own Args.
        Args logic = (Args) args;
        return userDomainProvider.provideUserDataSource().qrLogin(logic.uuidToken);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        /**
         * Token passed unchanged to the data source.
         */
        public final String uuidToken;

        public Args(String uuidToken) {
            this.uuidToken = uuidToken;
        }
    }
}
