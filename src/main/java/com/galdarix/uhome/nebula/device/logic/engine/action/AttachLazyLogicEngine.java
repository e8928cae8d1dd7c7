/*
 * Handles the "attachLazy" bridge call for a logic engine. It first registers an event listener
 * built from the incoming H5 event. It then calls attachLazy with the holder's engine listener,
 * running the work on the io scheduler and observing on the Android main thread. Each
 * OperationResult is converted to JSON under this action's name, logged with the device id and
 * action, and sent back through the bridge context. Errors from the chain go to the handler
 * returned by throwableConsumer.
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

public class AttachLazyLogicEngine extends LogicEngineAction {

    /**
     * Label passed to LogicEngineHelper.convert so the JSON sent to the page is tagged with this
     * action.
     */
    private static final String NAME = "attachLazy";

    /**
     * Supplies the per-event event listener and the engine listener handed to attachLazy.
     */
    private final LogicEngineListenerHolder listenerHolder;

    public AttachLazyLogicEngine(LogicEngineProxy logicEngineProxy, final LogicEngineListenerHolder listenerHolder) {
        super(logicEngineProxy);
        this.listenerHolder = listenerHolder;
    }

    @Override
    void execute(final LogicEngine engine, final H5Event event, final H5BridgeContext bridgeContext) throws Exception {
        // Runs synchronously on the calling thread, so the listener is in place before the attach
        // subscription starts.
        engine.registerEventListener(listenerHolder.getLogicEngineEventListener(event));

        // attachLazy itself is invoked here on the caller's thread; only the subscription moves to
        // io, and results are delivered on the main thread.
        engine.attachLazy(this.listenerHolder.getLogicEngineListener()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                final JSONObject out = LogicEngineHelper.convert(NAME, operationResult);

                NebulaLog.logger().info("deviceId: {}, action: {}, out: {}", engine.getDeviceId(), event.getAction(), out);

                bridgeContext.sendBridgeResult(out);
            }
        }, throwableConsumer(event, bridgeContext));
    }
}
