/*
 * Switches the uSDK log level between debug and error once the SDK has started. setLogDebug hands
 * off to loopSetUsdkLogDebug, which polls the SDK state every 500 ms on the computation scheduler.
 * When that polling stream completes, setUsdkLogDebug sets both the uSDKLogger level and the SDK's
 * own log level, and reports the SDK's result through DebugServiceProviderLancet.
 */
package com.galdarix.uhome.uplus.seasia.application;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.uplus.seasia.utils.DebugProvider;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class DebugServiceProvider extends DebugProvider {
    /**
     * Returns at once, and the level change lands later, after polling ends.
     */
    @Override
    public void setLogDebug(Context context, boolean isDebug) {
        // 切换usdk日志等级，usdk state初始化成功后才可以
        loopSetUsdkLogDebug(isDebug);
    }

    private void loopSetUsdkLogDebug(Boolean isDebug) {
        Observable.interval(500, TimeUnit.MILLISECONDS)
                .takeUntil(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        // interval numbers its ticks from 0, so polling stops at the first tick
                        // that sees a started SDK, or at tick 7 (about 4 s, 8 ticks × 500 ms).
                        // takeUntil passes that tick on and then completes.
                        return uSDKState.STATE_STARTED == uSDKManager.getSingleInstance().getSDKState() || aLong > 6;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // This runs after either stop condition, so the level is applied even if
                        // the SDK never reached STARTED while polling.
                        setUsdkLogDebug(isDebug);
                    }
                });

    }

    private void setUsdkLogDebug(boolean isDebug) {
        // The debug flag picks DEBUG, and anything else falls back to ERROR-only logging.
        uSDKLogLevelConst logLevel = isDebug ? uSDKLogLevelConst.USDK_LOG_DEBUG : uSDKLogLevelConst.USDK_LOG_ERROR;
        uSDKLogger.setLogLevel(logLevel.getLevelId());
        uSDKManager.getSingleInstance().initLog(logLevel, false, new IuSDKCallback() {
            @Override
            public void onCallback(uSDKErrorConst usdkec) {
                DebugServiceProviderLancet.info("Uplus","set usdk result = " + usdkec);
            }
        });
    }

}
