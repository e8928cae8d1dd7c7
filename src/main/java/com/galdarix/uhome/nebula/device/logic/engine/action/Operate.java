/*
 * Handles the "operate" bridge call, optionally preceded by a calculation over commands sent from
 * the page. If the event carries a "commands" array, a single-item Observable runs
 * engine.calculate with those commands on the operate scheduler. The next step then blocks until
 * the calculation yields its result, and only then calls engine.operate. Without commands, operate
 * runs directly. In both paths the result is converted to JSON, logged and sent back on the main
 * thread, and errors go to the throwableConsumer handler.
 */
package com.galdarix.uhome.nebula.device.logic.engine.action;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.nebula.base.NebulaLog;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineHelper;
import com.galdarix.uhome.nebula.device.logic.engine.LogicEngineProxy;
import com.galdarix.uhome.nebula.util.NebulaHelper;
import com.galdarix.uhome.uplus.logic.engine.CalcLogicResult;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;
import com.galdarix.uhome.uplus.logic.model.Command;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Iterator;
import java.util.List;

public class Operate extends LogicEngineAction {

    private static final String NAME = "operate";
    /**
     * Scheduler supplied by the caller; both branches subscribe on it, so calculation, the
     * blocking wait and operate all start there.
     */
    private Scheduler operateScheduler;

    public Operate(LogicEngineProxy logicEngineProxy, Scheduler operateScheduler) {
        super(logicEngineProxy);
        this.operateScheduler = operateScheduler;
    }

    @Override
    void execute(final LogicEngine engine, final H5Event event, final H5BridgeContext bridgeContext) throws Exception {

        // Reads the optional "commands" array from the event parameters; a null list selects the
        // operate-only branch below.
        final List<Command> cmds = LogicEngineHelper.parseCommands(NebulaHelper.optJsonArray(event.getParam(), "commands"));

        // A non-null but empty list still takes this branch and runs calculate before operate.
        if (cmds != null) {

            // Wraps the calculate call so it runs at subscription time on operateScheduler rather
            // than on the caller's thread.
            Observable.create(new ObservableOnSubscribe<Observable<CalcLogicResult>>() {
                @Override
                public void subscribe(ObservableEmitter<Observable<CalcLogicResult>> emitter) throws Exception {
                    NebulaLog.logger().info("Operate, Current calculate thread:{} ", Thread.currentThread());
                    loggerCmdGroupInfo(cmds);

                    // Only the Observable is obtained here; the concatMap step subscribes to it
                    // when it waits for the result.
                    Observable<CalcLogicResult> calcLogicResultObservable = engine.calculate(cmds, true);
                    emitter.onNext(calcLogicResultObservable);
                    emitter.onComplete();
                }
            }).concatMap(new Function<Observable<CalcLogicResult>, ObservableSource<OperationResult>>() {
                @Override
                public ObservableSource<OperationResult> apply(Observable<CalcLogicResult> calcLogicResultObservable) throws Exception {
                    NebulaLog.logger().info("Operate, Current operate thread:{} ", Thread.currentThread());
                    // waits for the calculation to finish before operating
                    NebulaLog.logger().info("before operate, calcLogicResult={}", calcLogicResultObservable.blockingSingle());
                    // Reached only after blockingSingle returns; if the calculation errors, is
                    // empty or emits more than one item, blockingSingle throws, the error reaches
                    // throwableConsumer, and operate is never called.
                    return engine.operate();
                }
            }).subscribeOn(operateScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperationResult>() {
                @Override
                public void accept(OperationResult operationResult) throws Exception {
                    final JSONObject out = LogicEngineHelper.convert(NAME, operationResult);

                    NebulaLog.logger().info("deviceId: {}, action: {}, out: {}", engine.getDeviceId(), event.getAction(), out);

                    bridgeContext.sendBridgeResult(out);
                }
            }, throwableConsumer(event, bridgeContext));

        } else {
            // No commands to calculate, so the engine operates on whatever state it already holds.
            engine.operate().subscribeOn(operateScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperationResult>() {
                @Override
                public void accept(OperationResult operationResult) throws Exception {
                    final JSONObject out = LogicEngineHelper.convert(NAME, operationResult);

                    NebulaLog.logger().info("deviceId: {}, action: {}, out: {}", engine.getDeviceId(), event.getAction(), out);

                    bridgeContext.sendBridgeResult(out);
                }
            }, throwableConsumer(event, bridgeContext));
        }
    }

    /**
     * Logs the command count, then the name, value and manual flag of each command. It is called
     * inside the create block, so it runs on the operate scheduler's thread.
     */
    private void loggerCmdGroupInfo(List<Command> commands) {
        NebulaLog.logger().info("Operate, commands.size:{} ", commands.size());
        Iterator<Command> iterator = commands.iterator();
        while (iterator.hasNext()) {
            Command cmd = iterator.next();
            NebulaLog.logger().info("command.name = {}, command.value = {}, command.isManual = {}", cmd.getName(), cmd.getValue(), cmd.isManual());
        }
    }
}
