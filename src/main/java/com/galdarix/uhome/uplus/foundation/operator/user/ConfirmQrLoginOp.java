/*
 * Confirms a QR code login for a token and reports the outcome as events. createOperation passes
 * the token to the user data source. onSuccess sends the success or failure event according to the
 * result. The token error hook sends that same failure event, so both failure paths look alike to
 * listeners.
 */
package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import io.reactivex.Observable;

/**
 * 确认扫码登录
 */
public class ConfirmQrLoginOp extends UserCenterOp<String> {

    public static final String OP_KEY = "op-confirm_qr_login";

    public ConfirmQrLoginOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs args) {
        // The cast requires this class's own Args.
        Args logic = (Args) args;
        return userDomainProvider.provideUserDataSource().confirmQrLogin(logic.uuidToken);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<String> result) {
        if (result.isSuccessful()) {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_QR_CODE_LOGIN_SUCCESS);
        } else {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_QR_CODE_LOGIN_FAILED);
        }
        return super.onSuccess(result);
    }

    @Override
    protected String getKey() {
        // Returns the same key that was passed to the base constructor.
        return OP_KEY;
    }

    @Override
    protected void notUserCenterTokenError() {
        // Sends the event that an unsuccessful result also produces.
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_QR_CODE_LOGIN_FAILED);
    }

    @Override
    protected boolean supportMultiCallback() {
        return false;
    }

    public static class Args implements OperatorArgs {

        /**
         * Token of the QR login being confirmed.
         */
        public final String uuidToken;

        public Args(String uuidToken) {
            this.uuidToken = uuidToken;
        }
    }

}
