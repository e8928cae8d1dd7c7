/*
 * Handles the outcome of one router-info fetch made by RetryGetRouterInfo. It writes that outcome
 * into the retry's shared result, ends the attempt, and records a trace entry with the attempt
 * count and the time since the attempt began. A success also stops the retry, so the fetched info
 * becomes the final result; a failure does not stop it.
 */
package app.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

class GetRouterInfoCallback implements ICallback<ConfigRouterInfo> {
    private final RetryGetRouterInfo retry;
    /**
     * Timestamp taken by RetryGetRouterInfo just before the fetch; subtracted from the current
     * time to give the traced duration.
     */
    private final long begin;

    public GetRouterInfoCallback(RetryGetRouterInfo retry, long begin) {
        this.retry = retry;
        this.begin = begin;
    }

    @Override
    public void onSuccess(ConfigRouterInfo configRouterInfo) {
        uSDKLogger.d("%s getConfigRouterInfo success ssid<%s>", "UpdateRouterInfoManager:", configRouterInfo.getSsid());

        retry.result.setData(configRouterInfo);
        retry.result.setError(ErrorConst.RET_USDK_OK.toError());
        // stop is called before onceEnd, the same order RetryGetRouterInfo uses when its attempt
        // cap is reached.
        retry.stop();
        retry.onceEnd(retry.result);

        Trace trace = retry.trace;
        DITraceFactory.getSingleInstance().diAutoGetRouterInfo(
                trace,
                configRouterInfo.getDeviceId(),
                "00000",
                retry.attempts.get(),
                configRouterInfo.getSsid(),
                configRouterInfo.getBssid(),
                "",
                15,
                System.currentTimeMillis() - begin
        );
    }

    @Override
    public void onFailure(uSDKError uSDKError) {
        uSDKLogger.d("%s getConfigRouterInfo failure <%s>", "UpdateRouterInfoManager:", uSDKError);

        retry.result.setError(uSDKError);
        // No stop here, unlike onSuccess; this error stays in the result and is what finish
        // reports unless a later attempt succeeds.
        retry.onceEnd(retry.result);

        Trace trace = retry.trace;
        DITraceFactory.getSingleInstance().diAutoGetRouterInfo(
                trace,
                "",
                uSDKError.getCode() + "",
                retry.attempts.get(),
                "",
                "",
                "",
                15,
                System.currentTimeMillis() - begin
        );
    }
}
