/*
 * Runs a token refresh through the user data source, using the AuthDataArgs held in Args.
 * onSuccess updates the store only when the result is successful and carries AuthData; a
 * successful result with no data falls through to the refresh-token-failed event. onFailure tells
 * a RefreshTokenException apart from every other throwable. Both hooks end by returning what the
 * base Operator returns.
 */
package com.galdarix.uhome.uplus.foundation.operator.authdata;

import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.source.UserDataException;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

import io.reactivex.Observable;

/**
 * Refreshes the session's tokens with its refresh token. New auth data go into the store
 * (refresh-token-success event); a refused refresh token ends the session (token-invalid event).
 * A planned refresh plans the next one after it succeeded.
 */
public class RefreshTokenOp extends Operator<AuthData> {

    public static final String OP_KEY = "op-refresh_token";

    public RefreshTokenOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<AuthData>> createOperation(OperatorArgs operatorArgs) {
        // operatorArgs must be a RefreshTokenOp.Args; any other type fails this cast with a
        // ClassCastException.
        Args args = (Args) operatorArgs;
        return userDomainProvider.provideUserDataSource().refreshToken(args.authDataArgs);
    }

    @Override
    protected boolean onSuccess(UpBaseResult<AuthData> result) {
        // Both conditions are required, so a successful result with null data leaves the stored
        // auth data untouched and sends NOTIFY_REFRESH_TOKEN_FAILED.
        if (result.isSuccessful() && result.getExtraData() != null) {
            userDomainProvider.provideUpUserDomainStore().setAuthData(result.getExtraData());
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_TOKEN_SUCCESS);
            // Reads the base Operator's operatorArgs field and casts it to Args, as
            // createOperation does.
            if (((Args) operatorArgs).isPlanned) {
                // Runs only after setAuthData and the success event, so the follow-up planned
                // refresh starts with the store already holding the new data; it gets no args and
                // no callback.
                OperatorManager.operate(userDomainProvider.provideOperatorManager(), PlannedRefreshAuthDataOp.OP_KEY, null, null);
            }
        } else {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_TOKEN_FAILED);
        }
        return super.onSuccess(result);
    }

    @Override
    protected boolean onFailure(Throwable throwable) {
        UpUserDomainLog.logger().warn("RefreshTokenOp onFailure " + throwable);
        // Only this exception type sends NOTIFY_TOKEN_INVALID; any other error, such as a network
        // failure, is reported as an ordinary failed refresh.
        if (throwable instanceof UserDataException.RefreshTokenException) {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_TOKEN_INVALID);
        } else {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_TOKEN_FAILED);
        }
        return super.onFailure(throwable);
    }

    @Override
    protected boolean supportMultiCallback() {
        return true;
    }

    /**
     * With isPlanned false, a successful refresh does not start PlannedRefreshAuthDataOp.
     */
    public static class Args implements OperatorArgs {
        public final AuthDataArgs authDataArgs;
        public final boolean isPlanned;

        public Args(AuthDataArgs authDataArgs, boolean isPlanned) {
            this.authDataArgs = authDataArgs;
            this.isPlanned = isPlanned;
        }
    }
}
