/*
 * Repeats updateRouterSSID on one device with fixed router info, and reports each attempt to a new
 * UpdateRouterSsidCallback that updates this object's shared result, counter and interval. The
 * counter caps the loop at three attempts. finish then hands the final result to the caller's
 * callback, which in the manager is RouterInfoTaskQueue's wrapper.
 */
package app.bind;

import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKUpdateRouterSSIDCallBack;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKRouterInfo;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.utils.RetryDo;

import java.util.concurrent.atomic.AtomicInteger;

class RetryUpdateRouterSsid extends RetryDo<Integer> {
    final UpdateRouterInfoManager manager;
    final AtomicInteger attempts;
    final CommonResult<Integer> result;
    final uSDKDevice device;
    final uSDKRouterInfo routerInfo;
    final Trace trace;
    /**
     * Device fault state code, read once before the first attempt (0 when the device has no fault
     * information); used only for tracing.
     */
    final int stateCode;
    final IuSDKUpdateRouterSSIDCallBack callback;

    public RetryUpdateRouterSsid(UpdateRouterInfoManager manager, long retryTime, long retryInterval, AtomicInteger attempts, CommonResult<Integer> result, uSDKDevice device, uSDKRouterInfo routerInfo, Trace trace, int stateCode, IuSDKUpdateRouterSSIDCallBack callback) {
        super(retryTime, retryInterval);
        this.manager = manager;
        this.attempts = attempts;
        this.result = result;
        this.device = device;
        this.routerInfo = routerInfo;
        this.trace = trace;
        this.stateCode = stateCode;
        this.callback = callback;
    }

    @Override
    public void onceBegin(long times) {
        attempts.incrementAndGet();

        // The fourth entry stops the loop and ends it with the result as last written by the
        // callback, or with the preset connect-fail error.
        if (attempts.get() > 3) {
            stop();
            onceEnd(result);
            return;
        }

        long begin = System.currentTimeMillis();

        // Device id of the last router config fetched by updateConfigRouterInfo, or empty before
        // any such fetch; it is only passed on to the trace.
        String cfgDeviceId = manager.configRouterInfo != null ? manager.configRouterInfo.getDeviceId() : "";
        device.updateRouterSSID(routerInfo, new UpdateRouterSsidCallback(this, cfgDeviceId, begin));
    }

    @Override
    public void finish(CommonResult<Integer> result) {
        if (callback == null) {
            return;
        }

        if (result.getError().sameAs(ErrorConst.RET_USDK_OK)) {
            callback.onSuccess(result.getData());
        } else {
            callback.onFailure(result.getError());
        }
    }
}
