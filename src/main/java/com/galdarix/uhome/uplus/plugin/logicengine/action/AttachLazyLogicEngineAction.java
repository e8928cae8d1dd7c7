/*
 * Variant of the attach action that reuses all of its event-key, subscription and push handling.
 * It differs only in calling engine.attachLazy instead of engine.attach after a successful
 * prepare, and it answers under its own action name.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;

import io.reactivex.Observable;

/**
 * "attachLazyForLogicEngine": as attach, but only later changes are pushed.
 */
public class AttachLazyLogicEngineAction extends AttachLogicEngineAction {
    public static final String ACTION = "attachLazyForLogicEngine";

    public AttachLazyLogicEngineAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected Observable<OperationResult> attach(LogicEngine engine) {
        return engine.attachLazy(this);
    }
}
