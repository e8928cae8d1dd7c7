package com.galdarix.uhome.uplus.foundation.operator.user;

import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.source.UserDataException;

/**
 * An operation on the user centre: an invalid access token ends the session (token-invalid
 * event); other failures go to {@link #notUserCenterTokenError()}.
 */
public abstract class UserCenterOp<T> extends Operator<T> {

    public UserCenterOp(String key, UpUserDomainProvider userDomainProvider) {
        super(key, userDomainProvider);
    }

    @Override
    protected boolean onFailure(Throwable throwable) {
        if (throwable instanceof UserDataException.AccessTokenException) {
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_TOKEN_INVALID);
        } else {
            notUserCenterTokenError();
        }
        return super.onFailure(throwable);
    }

    protected void notUserCenterTokenError() {
    }
}
