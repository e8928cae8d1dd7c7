/*
 * Undoes an attach by removing the subscription stored under the same event-and-device key. When
 * that subscription was a logic-engine listener, it is detached from the engine on the io
 * scheduler and the answer comes back on the main thread.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.LogicEngineListener;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * "detachForLogicEngine": stops the pushes an attach with the same "eventName" started.
 */
public class DetachLogicEngineAction extends LogicEnginePluginAction {
    public static final String ACTION = "detachForLogicEngine";

    public DetachLogicEngineAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    protected void execute(LogicEngine engine, JSONObject arguments) {
        String eventName = getEventName();
        // Same check as attach, so a call without an event name fails with 900003.
        if (StringsUtil.isNullOrBlank(eventName) || subscriberManager == null || subscriberManager.get() == null) {
            onResult(createFailureResult("900003", "非法参数错误"));
            return;
        }
        // Using AttachLogicEngineAction.eventKey keeps both sides on one key format.
        Object listener = subscriberManager.get().unsubscribeEvent(AttachLogicEngineAction.eventKey(eventName, engine));
        // Nothing subscribed under the key, or something that is not a listener, counts as already
        // detached and answers success.
        if (!(listener instanceof LogicEngineListener)) {
            onResult(createSuccessResult(null));
            return;
        }
        engine.detach((LogicEngineListener) listener)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendResult, this::sendError);
    }
}
