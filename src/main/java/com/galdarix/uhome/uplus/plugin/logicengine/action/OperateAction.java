/*
 * Runs an operation on the device's logic engine. With a "commands" array the engine first
 * calculates the commands and operates only if that succeeded; without one it operates at once.
 * The work is subscribed on the caller's scheduler and answered on the main thread through
 * sendResult.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;
import com.galdarix.uhome.uplus.logic.model.Command;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.json.JSONObject;

/**
 * "operateForLogicEngine": with commands, calculates them and then sends the device commands;
 * without, sends what the engine holds. Runs on the shared operate scheduler.
 */
public class OperateAction extends LogicEnginePluginAction {
    public static final String ACTION = "operateForLogicEngine";
    /**
     * Injected by the creator, so every action built with the same scheduler runs its operations
     * on that scheduler.
     */
    protected final Scheduler operateScheduler;

    public OperateAction(PluginPlatform platform, Scheduler operateScheduler) {
        super(platform);
        this.operateScheduler = operateScheduler;
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) {
        operation(engine, parseCommands(arguments))
                .subscribeOn(operateScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendResult, this::sendError);
    }

    protected Observable<OperationResult> operation(final LogicEngine engine, final List<Command> commands) {
        if (commands == null) {
            return engine.operate();
        }
        // concatMap handles calculation results in order and subscribes to operate only after a
        // successful one; a failed result is passed through unchanged, so the caller gets the
        // calculation's error code and operate is never called.
        return engine.calculate(commands, true)
                .concatMap(calcResult -> calcResult.isSuccessful()
                        ? engine.operate() : Observable.<OperationResult>just(calcResult));
    }
}
