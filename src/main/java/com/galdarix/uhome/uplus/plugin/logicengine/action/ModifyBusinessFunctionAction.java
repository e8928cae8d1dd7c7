/*
 * Passes the "name" and "value" arguments to the engine as one DeviceAttribute for
 * modifyBusinessFunction, and answers through the base class's sendResult or sendError.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.updevice.entity.impl.DeviceAttribute;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * "modifyBusinessFunctionForLogicEngine": sets the user-filled attribute "name" of the started
 * business function to "value".
 */
public class ModifyBusinessFunctionAction extends LogicEnginePluginAction {
    public static final String ACTION = "modifyBusinessFunctionForLogicEngine";

    public ModifyBusinessFunctionAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) {
        // The engine call is subscribed on the io scheduler and observed on the main thread, so
        // each answer reaches onResult on the main thread; the returned Disposable is not stored.
        engine.modifyBusinessFunction(new DeviceAttribute(JsonUtil.optString(arguments, "name"),
                        JsonUtil.optString(arguments, "value")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendResult, this::sendError);
    }
}
