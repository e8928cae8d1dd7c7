/*
 * Sends a QR scan confirmation for a token through the user data source. It overrides neither
 * onSuccess nor the token error hook, so results and errors get only the base class handling and
 * no events from here.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

/**
 * 确认扫码接口调用
 */
public class ConfirmQrScanOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-confirm_qr_scan";

    @Override
    protected String getKey() {
        // Returns the same key that was passed to the base constructor.
        return OP_KEY;
    }

    public ConfirmQrScanOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // The cast requires this class's own Args.
        Args logic = (Args) args;
        return userDomainProvider.provideUserDataSource().confirmQrScan(logic.uuidToken);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        /**
         * Token taken from the scanned QR code, passed on unchanged.
         */
        public final String uuidToken;

        public Args(String uuidToken) {
            this.uuidToken = uuidToken;
        }
    }
}
