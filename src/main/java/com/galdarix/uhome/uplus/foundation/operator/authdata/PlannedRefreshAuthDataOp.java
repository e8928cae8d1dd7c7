/*
 * Schedules a single token refresh based on how long the stored auth data has left before it
 * expires. createOperation reads the auth data from the user domain store and gets the remaining
 * lifetime from getRemainingTime. It builds a timer that fires one hour before expiry, or after
 * the configured planned-refresh delay when an hour or less remains. When the timer fires it
 * dispatches the refresh-token operator through the operator manager and emits a SUCCESS result
 * without waiting for that refresh to finish.
 */
package com.galdarix.uhome.uplus.foundation.operator.authdata;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.OperatorManager;
import com.galdarix.uhome.uplus.foundation.operator.args.AuthDataArgs;
import com.galdarix.uhome.uplus.foundation.user.AuthData;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 计划刷新AuthData操作.
 * 定时检测AuthData是否有效，定时刷新Token。
 */
public class PlannedRefreshAuthDataOp extends Operator<AuthData> {

    public static final String OP_KEY = "op-planned_refresh_auth_data";

    public PlannedRefreshAuthDataOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }


    @Override
    public Observable<UpBaseResult<AuthData>> createOperation(OperatorArgs args) {
        // With no stored auth data the operation fails at once with an error and nothing is
        // scheduled.
        AuthData authData = this.userDomainProvider.provideUpUserDomainStore().getAuthData();
        if (authData == null) {
            return Observable.error(new Exception("authData is NULL"));
        }

        long remainingTime = getRemainingTime(authData);
        UpUserDomainLog.logger().debug("startRefreshTokenScheduledTask.getRemainingTime :{}", remainingTime);
        Observable<Long> timeBegin;
        // One hour in milliseconds is the lead time: for example, 5,400,000 ms remaining gives a
        // 1,800,000 ms delay, so the refresh starts an hour before expiry.
        if (remainingTime > 3600000L) {
            final long delayTime = remainingTime - 3600000L;
            UpUserDomainLog.logger().debug("startRefreshTokenScheduledTask Task delayed by :{} ms", delayTime);
            timeBegin = Observable.timer(delayTime, TimeUnit.MILLISECONDS);
        } else {
            //token即将过期或已过期
            UpUserDomainLog.logger().debug("startRefreshTokenScheduledTask Task delayed by :{} ms", 600000);
            // Covers any remaining time of an hour or less, including zero or negative values for
            // expired auth data or an unparseable expiration.
            timeBegin = Observable.timer(this.userDomainProvider.provideUpUseDomain().getSettings().getPlannedRefreshTokenDelay(),
                    TimeUnit.MILLISECONDS);
        }
        // The emitted result carries no data, so success means only that the refresh operator was
        // dispatched, not that the token was refreshed.
        return timeBegin.map(aLong -> {
            RefreshTokenOp.Args refreshTokenArgs = new RefreshTokenOp.Args(AuthDataArgs.create(authData), true);
            OperatorManager.operate(this.userDomainProvider.provideOperatorManager(), "op-refresh_token", refreshTokenArgs, null);
            return new UpBaseResult<>(UpBaseCode.SUCCESS, null, null, null);

        });
    }

    /**
     * Returns milliseconds until expiry: createTime plus the expiration seconds times 1000, minus
     * the current time from the time delegate. For example, created at 1,000,000 with "7200" gives
     * an expiry of 8,200,000, and at 2,000,000 the result is 6,200,000. A non-numeric expiration
     * returns 0, which sends the caller to the short-delay branch.
     */
    private long getRemainingTime(AuthData authData) {
        UpUserDomainLog.logger().debug("getRemainingTime:  authData={}", authData);
        long createTime = authData.getCreateTime();
        long currentTime = this.userDomainProvider.provideTimeDelegate().currentTimeMillis();
        long expireAtTime;

        try {
            expireAtTime = createTime + Long.parseLong(authData.getExpirationInSeconds()) * 1000;
        } catch (NumberFormatException e) {
            UpUserDomainLog.logger().error("getRemainingTime: parse getExpirationInSeconds error.", e);
            return 0;
        }

        long remain = expireAtTime - currentTime;
        UpUserDomainLog.logger().debug("getRemainingTime:  expiredTime={}, currentTime={},remain={}",
                expireAtTime, currentTime, remain);


        UpUserDomainLog.logger().debug("getRemainingTime: {},authData={}", remain, authData);
        return remain;
    }

    @Override
    protected boolean supportMultiCallback() {
        // Returns true, unlike the device and family operators in this package, which return
        // false.
        return true;
    }


}
