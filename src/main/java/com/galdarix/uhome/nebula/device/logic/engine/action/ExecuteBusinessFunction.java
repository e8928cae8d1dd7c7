/*
 * Handles the "executeBusinessFunction" bridge call. It runs the engine's business function on the
 * io scheduler with no parameters taken from the event. On the main thread, each OperationResult
 * is converted to JSON, logged and sent back through the bridge context. Errors go to the
 * throwableConsumer handler.
 */
package com.galdarix.uhome.nebula.device.logic.engine.action;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineHelper;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineProxy;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ExecuteBusinessFunction extends LogicEngineAction {

    /**
     * Label used to tag the converted result JSON.
     */
    private static final String NAME = "executeBusinessFunction";

    public ExecuteBusinessFunction(LogicEngineProxy logicEngineProxy) {
        super(logicEngineProxy);
    }

    @Override
    void execute(final LogicEngine engine, final H5Event event, final H5BridgeContext bridgeContext) throws Exception {
        // The event's parameters are not read; only its action is used, in the log line.
        engine.executeBusinessFunction().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperationResult>() {
            @Override
            public void accept(OperationResult operationResult) throws Exception {
                final JSONObject out = LogicEngineHelper.convert(NAME, operationResult);

                NebulaLog.logger().info("deviceId:{}, action: {}, out: {}", engine.getDeviceId(), event.getAction(), out);

                bridgeContext.sendBridgeResult(out);
            }
        }, throwableConsumer(event, bridgeContext));
    }
}
