/*
 * Asks the engine to execute its business function on the io scheduler and delivers the outcome on
 * the Android main thread. The call's arguments are not read.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * "executeBusinessFunctionForLogicEngine": sends the started business function's commands.
 */
public class ExecuteBusinessFunctionAction extends LogicEnginePluginAction {
    public static final String ACTION = "executeBusinessFunctionForLogicEngine";

    public ExecuteBusinessFunctionAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) {
        // Each emitted operation result goes to sendResult, and any error goes to sendError.
        engine.executeBusinessFunction()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendResult, this::sendError);
    }
}
