/*
 * Repeats the router-info fetch through DeviceConfigManager, and hands each attempt to a new
 * GetRouterInfoCallback that updates this object's shared result. Attempts are capped by the
 * shared counter rather than by RetryDo's retry time. finish then passes the final result to the
 * caller's callback.
 */
package app.bind;

import com.galdarix.uhome.config.entity.ConfigRouterInfo;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import app.mesh.callback.DeviceConfigManager;

import java.util.concurrent.atomic.AtomicInteger;

class RetryGetRouterInfo extends RetryDo<ConfigRouterInfo> {
    final UpdateRouterInfoManager manager;
    final AtomicInteger attempts;
    final CommonResult<ConfigRouterInfo> result;
    final Trace trace;
    final ICallback callback;

    public RetryGetRouterInfo(UpdateRouterInfoManager manager, long retryTime, long retryInterval, AtomicInteger attempts, CommonResult<ConfigRouterInfo> result, Trace trace, ICallback callback) {
        super(retryTime, retryInterval);
        this.manager = manager;
        this.attempts = attempts;
        this.result = result;
        this.trace = trace;
        this.callback = callback;
    }

    @Override
    public void onceBegin(long times) {
        this.attempts.incrementAndGet();

        // The counter starts at 0 in the manager, so calls 1 to 3 fetch and the fourth stops with
        // the stored result: the last failure, or the preset timeout error if no attempt has
        // written one.
        if (this.attempts.get() > 3) {
            this.stop();
            this.onceEnd(result);
            return;
        }

        // Fetch timeout of 15, the same value GetRouterInfoCallback reports to the trace.
        long timeout = 15;
        long begin = System.currentTimeMillis();

        DeviceConfigManager.getInstance().fetchRouterInfo((int) timeout, true, new GetRouterInfoCallback(this, begin));
    }

    @Override
    public void finish(CommonResult<ConfigRouterInfo> result) {
        if (this.callback == null || result == null) {
            return;
        }

        if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
            callback.onSuccess(result.getData());
        } else {
            callback.onFailure(result.getError());
        }
    }
}
