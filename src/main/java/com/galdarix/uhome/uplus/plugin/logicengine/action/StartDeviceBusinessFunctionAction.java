/*
 * Starts the business function named by "name" on the engine, passing the "isNew" flag, and
 * answers asynchronously through sendResult or sendError.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * "startDeviceBusinessFunctionForLogicEngine": starts the business function "name" (dropping a
 * started one unless "isNew" is false); executeBusinessFunction sends it.
 */
public class StartDeviceBusinessFunctionAction extends LogicEnginePluginAction {
    public static final String ACTION = "startDeviceBusinessFunctionForLogicEngine";

    public StartDeviceBusinessFunctionAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) {
        // optBoolean falls back to true when "isNew" is missing or not readable as a boolean, so
        // only an explicit false changes the engine's default; the call runs on the io scheduler
        // and answers on the main thread.
        engine.startBusinessFunction(JsonUtil.optString(arguments, "name"), arguments.optBoolean("isNew", true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendResult, this::sendError);
    }
}
