/*
 * Handles the "detach" bridge call, the reverse of the attach actions. It first unregisters the
 * event listener that the holder gives for the calling event. It then calls detach with the
 * holder's engine listener on the io scheduler. Each OperationResult is converted to JSON, logged
 * with the device id and action, and sent back on the main thread. Errors go to the
 * throwableConsumer handler.
 */
package com.galdarix.uhome.nebula.device.logic.engine.action;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineHelper;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineListenerHolder;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineProxy;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DetachLogicEngine extends LogicEngineAction {

    private static final String NAME = "detach";

    /**
     * Source of both listeners removed here.
     */
    private final LogicEngineListenerHolder listenerHolder;

    public DetachLogicEngine(LogicEngineProxy logicEngineProxy, LogicEngineListenerHolder listenerHolder) {
        super(logicEngineProxy);
        this.listenerHolder = listenerHolder;
    }

    @Override
    void execute(final LogicEngine engine, final H5Event event, final H5BridgeContext bridgeContext) throws Exception {
        // Removed before detaching starts, so event delivery to the page stops even while detach
        // is still in progress or if it fails.
        engine.unregisterEventListener(this.listenerHolder.getLogicEngineEventListener(event));

        // detach is invoked on the caller's thread; its subscription runs on io and results are
        // observed on the main thread before the bridge reply.
        engine.detach(this.listenerHolder.getLogicEngineListener()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                final JSONObject out = LogicEngineHelper.convert(NAME, operationResult);

                NebulaLog.logger().info("deviceId: {}, action: {}, out: {}", engine.getDeviceId(), event.getAction(), out);

                bridgeContext.sendBridgeResult(out);
            }
        }, throwableConsumer(event, bridgeContext));
    }
}
