/*
 * Handles the "attach" bridge call as two chained engine steps. It registers an event listener for
 * the calling event, then runs prepare on the io scheduler. Only a successful prepare result leads
 * to attach with the holder's engine listener. The attach results are converted to JSON, logged
 * and sent back on the main thread. A failed prepare is turned into an exception, so attach is
 * skipped and the error reaches the throwableConsumer handler instead of a bridge result.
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

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AttachLogicEngine extends LogicEngineAction {

    private final static String NAME = "attach";
    /**
     * Gives the event listener registered here and the engine listener passed to attach.
     */
    private final LogicEngineListenerHolder listenerHolder;

    public AttachLogicEngine(LogicEngineProxy logicEngineProxy, LogicEngineListenerHolder listenerHolder) {
        super(logicEngineProxy);
        this.listenerHolder = listenerHolder;
    }

    @Override
    void execute(final LogicEngine engine, final H5Event event, final H5BridgeContext bridgeContext) throws Exception {
        engine.registerEventListener(listenerHolder.getLogicEngineEventListener(event));

        // flatMap feeds each prepare result into the attach step; only the prepare subscription is
        // placed on io by subscribeOn below.
        engine.prepare().flatMap(new Function<OperationResult, ObservableSource<OperationResult>>() {
            @Override
            public ObservableSource<OperationResult> apply(OperationResult operationResult) throws Exception {
                NebulaLog.logger().info("AttachLogicEngine['{}'].prepare: {}", engine.getDeviceId(), operationResult);
                // Throwing inside apply ends the stream with an error carrying the result's text,
                // so the page gets the error handler's response rather than a converted result.
                if (!operationResult.isSuccessful()) {
                    throw new RuntimeException(operationResult.toString());
                } else {
                    // Attach is subscribed only after prepare has succeeded; if prepare emitted
                    // more than once, attach would be started once per successful result.
                    return engine.attach(listenerHolder.getLogicEngineListener());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                // Only results of attach reach this point, because prepare results are consumed by
                // the flatMap above.
                final JSONObject out = LogicEngineHelper.convert(NAME, operationResult);

                NebulaLog.logger().info("deviceId: {}, action: {}, out: {}", engine.getDeviceId(), event.getAction(), out);

                bridgeContext.sendBridgeResult(out);
            }
        }, throwableConsumer(event, bridgeContext));
    }

}
