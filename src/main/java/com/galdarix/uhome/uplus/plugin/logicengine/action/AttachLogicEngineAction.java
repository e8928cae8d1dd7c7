/*
 * Subscribes a caller to a logic engine's changes. execute registers this action under a key built
 * from the event name and the device id, prepares the engine, and on success attaches this object
 * as the engine's listener. The engine calls run on the io scheduler and results arrive on the
 * Android main thread. The listener callbacks turn attributes, cautions or connection state into
 * JSON and push each under the event name.
 */
package com.galdarix.uhome.uplus.plugin.logicengine.action;

import com.galdarix.uhome.updevice.entity.UpDeviceConnection;
import com.galdarix.uhome.uplus.logic.engine.LogicEngine;
import com.galdarix.uhome.uplus.logic.engine.LogicEngineListener;
import com.galdarix.uhome.uplus.logic.engine.OperationResult;
import com.galdarix.uhome.uplus.logic.model.Attribute;
import com.galdarix.uhome.uplus.logic.model.Caution;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.StringsUtil;
import com.galdarix.uhome.uplus.plugin.logicengine.util.LEPluginLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

/**
 * "attachForLogicEngine": prepares the engine, then pushes its attribute, caution and connection
 * changes to the caller's "eventName" (the current state at once); DetachLogicEngineAction stops.
 */
public class AttachLogicEngineAction extends LogicEnginePluginAction implements LogicEngineListener {
    public static final String ACTION = "attachForLogicEngine";

    public AttachLogicEngineAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    /**
     * Key shared with the detach action. For example, event "onChange" on device "d1" gives
     * "onChange_d1", so one event name can follow several devices separately.
     */
    static String eventKey(String eventName, LogicEngine engine) {
        return eventName + "_" + engine.getDeviceId();
    }

    protected Observable<OperationResult> attach(LogicEngine engine) {
        return engine.attach(this);
    }

    @Override
    protected void execute(final LogicEngine engine, JSONObject arguments) {
        String eventName = getEventName();
        // Without an event name or a live subscriber manager there is nowhere to push, so the call
        // fails with 900003.
        if (StringsUtil.isNullOrBlank(eventName) || subscriberManager == null || subscriberManager.get() == null) {
            onResult(createFailureResult("900003", "非法参数错误"));
            return;
        }
        // When subscribeEvent returns false, the call is answered as a success and the engine is
        // neither prepared nor attached.
        if (!subscriberManager.get().subscribeEvent(eventKey(eventName, engine), this)) {
            onResult(createSuccessResult(null));
            return;
        }
        // A failed prepare result is passed straight through to the caller instead of attaching.
        engine.prepare()
                .concatMap(prepared -> prepared.isSuccessful() ? attach(engine) : Observable.just(prepared))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendResult, this::sendError);
    }

    /**
     * Wraps data as {what: data} and sends it as a change under the current event name; any
     * failure to build or send it is only logged.
     */
    private void push(String what, Object data) {
        try {
            JSONObject json = new JSONObject();
            json.put(what, data);
            onChanged(createChangedData(getEventName(), json));
        } catch (Exception e) {
            LEPluginLogger.logger().warn("push {} failed", what, e);
        }
    }

    @Override
    public void onAttributesChange(List<Attribute> attributeList) {
        try {
            push("attributes", attributesToJson(attributeList));
        } catch (Exception e) {
            LEPluginLogger.logger().warn("attributes to json failed", e);
        }
    }

    @Override
    public void onDeviceCaution(List<Caution> cautionList) {
        try {
            push("cautions", cautionsToJson(cautionList));
        } catch (Exception e) {
            LEPluginLogger.logger().warn("cautions to json failed", e);
        }
    }

    @Override
    public void onConnectionChange(UpDeviceConnection connection) {
        push("connection", connection == null ? null : connection.name());
    }
}
