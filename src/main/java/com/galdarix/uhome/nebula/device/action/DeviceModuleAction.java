/*
 * Base class for device actions called from the H5 bridge. The final execute first checks that the
 * device center reports ready. If it is not ready, it sends a USDK_NOT_READY error result and
 * stops; otherwise it passes the event to the subclass's package-private execute together with the
 * stored JSON adapter. Subclasses use throwableConsumer as the error branch of their RxJava
 * subscriptions, which turns each error into one bridge result. Device-layer errors also go
 * through the overridable handleQuickBindErrorForGio hook.
 */
package com.galdarix.uhome.nebula.device.action;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.common.UpNebulaException;
import com.galdarix.uhome.nebula.device.UpDeviceJsonAdapter;
import com.galdarix.uhome.nebula.device.UpDeviceModuleError;
import com.galdarix.uhome.nebula.util.CommonResultHelper;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.exception.UpDeviceException;

import io.reactivex.functions.Consumer;

public abstract class DeviceModuleAction {

    protected final UpDeviceCenter deviceCenter;
    protected final UpDeviceJsonAdapter upDeviceJsonAdapter;

    public DeviceModuleAction(UpDeviceJsonAdapter upDeviceJsonAdapter , UpDeviceCenter deviceCenter) {
        this.deviceCenter = deviceCenter;
        this.upDeviceJsonAdapter = upDeviceJsonAdapter;
    }

    /**
     * 执行action
     *
     * @param h5Event 事件
     * @param moduleContext 上下文
     */
    public final void execute(final H5Event h5Event, final H5BridgeContext moduleContext) {
        // Because execute is final, this path reaches the subclass only when the center is ready;
        // the early return sends exactly one error result and logs the action name with it.
        if (!deviceCenter.isReady()) {
            final String code = UpDeviceModuleError.USDK_NOT_READY.getCode();
            final String info = UpDeviceModuleError.USDK_NOT_READY.getInfo();
            final JSONObject out = CommonResultHelper.obtainErrorResult(code, info);
            NebulaLog.logger().info("action: {}, code: {}, info: {}", h5Event.getAction(), code, info);
            moduleContext.sendBridgeResult(out);
            return;
        }

        this.execute(upDeviceJsonAdapter, h5Event, moduleContext);
    }

    /**
     * 执行
     *
     * @param jsonAdapter jsonAdapter
     * @param h5Event h5Event
     * @param moduleContext moduleContext
     */
    abstract void execute(final UpDeviceJsonAdapter jsonAdapter, final H5Event h5Event, final H5BridgeContext moduleContext);

    /**
     * 错误consumer
     *
     * @param moduleContext 上下文
     * @param h5Event 事件
     * @return consumer
     */
    public Consumer<Throwable> throwableConsumer(final H5BridgeContext moduleContext, final H5Event h5Event) {
        // Each error sends exactly one bridge result. An UpNebulaException supplies its own JSON.
        // An UpDeviceException becomes code 900000, with its extra info as the message and its
        // extra code and data packed as return data. Anything else becomes 999999 with the
        // throwable's message.
        return throwable -> {
            JSONObject out;
            if (throwable instanceof UpNebulaException) {
                out = ((UpNebulaException)throwable).toJsonResult();
            } else if (throwable instanceof UpDeviceException) {
                UpDeviceException e = ((UpDeviceException)throwable);
                out = CommonResultHelper.obtainCommonResult("900000", e.getExtraInfo(),
                        CommonResultHelper.putErrorRetData(e.getExtraCode(), e.getExtraData()));
                // Only the UpDeviceException branch calls the hook, passing the extra code, so an
                // override sees device-layer errors and not parameter or other failures.
                handleQuickBindErrorForGio(e.getExtraCode());
            } else {
                out = CommonResultHelper.obtainCommonResult("999999", throwable.getMessage());
            }
            NebulaLog.logger().info("action: {}, out: {}, throwable: {}", h5Event.getAction(),
                    out, throwable);
            moduleContext.sendBridgeResult(out);
        };
    }

    /**
     * Does nothing by default; UpdateRouterInfo overrides it to close its tracing on error.
     */
    public void handleQuickBindErrorForGio(String errCode){}
}
